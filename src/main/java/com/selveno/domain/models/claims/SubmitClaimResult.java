/*
 * Describes the JSON the service returns after a claim is submitted, so Gson can read it into
 * nested objects. The wrapper's data holds the claim number, status, reject reason, approved
 * amount, per-part replacement results and validation errors. toString on the data object turns
 * these into a few display lines.
 */
package com.selveno.domain.models.claims;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response to a claim submission; all of its content sits in the "data" object.
 */
public class SubmitClaimResult {

    /**
     * Null when the response has no "data" key, so callers must check it before reading any result
     * field.
     */
    @SerializedName("data")
    public SubmitClaimResultData data;
    public class SubmitClaimResultData {
        @Expose
        @SerializedName("claim_num")
        public String claimNumber;

        @Expose
        @SerializedName("approved_amount")
        public Double approvedAmount;

        @Expose
        @SerializedName("claim_status")
        public String claimStatus;

        @Expose
        @SerializedName("reject_reason")
        public String rejectReason;

        @Expose
        @SerializedName("parts")
        public List<SubmitClaimPartsResult> partsData;

        @Expose
        @SerializedName("validation_errors")
        public List<String> validationErrors;

        /**
         * Same layout as Claim.ClaimDetails.toString, with status taken from claimStatus. The
         * amount is shown only when it is non-null and not 0.0.
         */
        @Override
        public String toString() {
            String result = "";
            result+= "Claim Number: " + claimNumber + "\n";

            if(claimStatus!=null && !claimStatus.isEmpty())
                result+= "Claim Status: " + claimStatus + "\n";
            if(rejectReason!=null && !rejectReason.isEmpty())
                result+= "Reject Reason: " + rejectReason + "\n";
            // Unboxed and compared with 0, so 0.0 is hidden, while 80.0 prints as "Approved
            // Ammount: 80.0".
            if(approvedAmount!=null && approvedAmount != 0)
                result+= "Approved Ammount: " + approvedAmount + "\n";
            // Written last with no trailing newline, through List.toString, so a single error
            // prints as "Validation Errors: [Invalid model]".
            if(validationErrors!=null && !validationErrors.isEmpty())
                result+= "Validation Errors: " + validationErrors;

            return result;
        }

        /**
         * One entry per part in the response, giving the replacement item MPN, serial number and
         * description the service reports.
         */
        public class SubmitClaimPartsResult {

            @Expose
            @SerializedName("replacement_item_mpn")
            public String replacementItemMpn;

            @Expose
            @SerializedName("replacement_part_serial_num")
            public String replacementPartSerialNumber;

            @Expose
            @SerializedName("replacement_part_description")
            public String replacementPartDescription;
        }
    }
}
