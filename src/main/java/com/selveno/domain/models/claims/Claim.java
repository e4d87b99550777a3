/*
 * Holds a warranty claim as a tree of public fields that Gson maps to and from the service's JSON
 * keys named in each @SerializedName. A Claim creates one object for each detail group up front,
 * so callers can fill fields without null checks; the exception is claimDetails, which stays null
 * until a response supplies it. Each class implements Cloneable with a shallow super.clone(), so a
 * deep copy has to clone every detail object and the parts list by hand. Boxed numbers and null
 * strings are left out when Gson writes the JSON, while primitive booleans are always sent.
 */
package com.selveno.domain.models.claims;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A warranty claim: service, unit, general, customer and furnace details, the parts and the claim
 * status returned by the service.
 */
public class Claim implements Serializable, Cloneable{

    public Long idPrimaryKey;

    /**
     * The copy is shallow, so the detail objects and partsDetailsList are shared: changes made
     * through the clone show in the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Because the class implements Cloneable, Object.clone succeeds here and the declared
        // CloneNotSupportedException is not thrown.
        return super.clone();
    }

    /**
     * Boxed so it can be null: a new claim has no id, and Gson skips null fields by default, so
     * the "id" key is then left out of the request.
     */
    @SerializedName("id")
    public Integer claimId;
    @SerializedName("service_details")
    public ClaimServiceDetails serviceDetails = new ClaimServiceDetails();
    @SerializedName("unit_details")
    public ClaimUnitDetails unitDetails = new ClaimUnitDetails();
    @SerializedName("general_details")
    public ClaimGeneralDetails generalDetails = new ClaimGeneralDetails();
    @SerializedName("customer_details")
    public ClaimCustomerDetails customerDetails = new ClaimCustomerDetails();
    @SerializedName("parts")
    public List<ClaimPartsDetails> partsDetailsList = new ArrayList<>();
    @SerializedName("claim_details")
    public ClaimDetails claimDetails;
    @SerializedName("furnace_details")
    public ClaimFurnaceDetails furnaceDetails = new ClaimFurnaceDetails();

    /**
     * ClaimDetails and ClaimPartsDetails are static, but the other nested classes are inner
     * classes. Serializing one of those also writes its enclosing Claim.
     */
    public static class ClaimDetails implements Serializable, Cloneable {
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @SerializedName("claim_num")
        public String claimNum = "";

        @SerializedName("claim_date")
        public String claimDate;

        @SerializedName("validation_errors")
        public List<String> validationErrors;

        @SerializedName("approved_date")
        public String approveDate;
        @SerializedName("approved_amount")
        public Double approvedAmount;
        @SerializedName("reject_reason")
        public String rejectReason = "";
        @SerializedName("status")
        public String status = "";

        /**
         * The claim number line is always present, printed as "null" if unset. Status and reject
         * reason appear only when non-empty, and the amount only when non-null and not 0.0.
         */
        @Override
        public String toString() {
            String result = "";
            result+= "Claim Number: " + claimNum + "\n";

            if(status!=null && !status.isEmpty())
                result+= "Claim Status: " + status + "\n";
            if(rejectReason!=null && !rejectReason.isEmpty())
                result+= "Reject Reason: " + rejectReason + "\n";
            if(approvedAmount!=null && approvedAmount != 0)
                result+= "Approved Amount: " + approvedAmount + "\n";
            // Appended last and without a newline, using List.toString, so the errors "Missing
            // serial" and "Bad date" become "Validation Errors: [Missing serial, Bad date]".
            if(validationErrors!=null && !validationErrors.isEmpty())
                result+= "Validation Errors: " + validationErrors;

            return result;
        }
    }

    /**
     * As an inner class it needs an enclosing Claim. ClaimCustomerDetails creates it from within
     * that Claim.
     */
    public class ClaimCustomerAddress implements Serializable, Cloneable{

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @SerializedName("address_1")
        public String address1 = "";
        @SerializedName("address_2")
        public String address2 = "";
        @SerializedName("address_3")
        public String address3 = "";
        @SerializedName("city")
        public String city = "";
        @SerializedName("region")
        public String region = "";
        @SerializedName("country")
        public String country = "";
        @SerializedName("postcode")
        public String zipcode = "";
        @SerializedName("phone")
        public String phone = "";
    }

    public class ClaimCustomerDetails implements Serializable, Cloneable {

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @SerializedName("account_num")
        public String accountNumber;
        @SerializedName("account_username")
        public String accountUsername = "";
        @SerializedName("first_name")
        public String firstName = "";
        @SerializedName("last_name")
        public String lastName = "";
        @SerializedName("company_name")
        public String companyName = "";
        @SerializedName("address")
        public ClaimCustomerAddress address = new ClaimCustomerAddress();
        @SerializedName("email_address")
        public String email = "";
        @SerializedName("phone_num")
        public String phone = "";
        @SerializedName("is_original_equipment_owner")
        public boolean isOriginalOwner;
    }

    public static class ClaimPartsDetails implements Serializable, Cloneable{

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @SerializedName("is_causal_part")
        public boolean isCausalPart;
        @SerializedName("failed_item_mpn")
        public String failedItemMpn = "";
        /**
         * Quantities are boxed so they can be left out of the JSON, but the JSON value must be a
         * whole number to fit an Integer.
         */
        @SerializedName("failed_part_quantity")
        public Integer failedQty;
        @SerializedName("failed_part_serial_num")
        public String failedSerialNumber = "";
        @SerializedName("failed_part_install_date")
        public String failedPartInstallDate;
        @SerializedName("replacement_part_quantity")
        public Integer replacementPartQty;
        @SerializedName("replacement_item_mpn")
        public String replacementPartMpn = "";
        /**
         * Held as Integer, so the price must be a whole number in the JSON; a value such as 12.5
         * makes Gson's parse fail.
         */
        @SerializedName("replacement_part_price")
        public Integer replacementPartPrice;
        @SerializedName("replacement_part_serial_num")
        public String replacementSerialNumber = "";
        @SerializedName("replacement_part_invoice_num")
        public String replacementInvoiceNumber = "";
    }

    public class ClaimServiceDetails implements Serializable, Cloneable{

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @SerializedName("repair_category")
        public String repairCategory = "no_doa_labor";
        @SerializedName("num_travel_hours")
        public Integer travelHours;
        @SerializedName("num_diagnostic_hours")
        public Integer diagnosticHours;
        @SerializedName("service_materials_amount")
        public Double serviceMaterials;
        @SerializedName("paid_with_credit_card")
        public boolean isPaidWithCreditCard;
        /**
         * Dates are kept as strings and start as null; Gson omits null fields, so unset dates are
         * absent from the request rather than sent as empty strings.
         */
        @SerializedName("service_request_date")
        public String serviceRequestDate = null;
        @SerializedName("service_complete_date")
        public String serviceCompleteDate = null;
        @SerializedName("service_explanation")//Describes the service provided
        public String serviceExplanation = "";
        @SerializedName("causal_part_defect_code")
        public String causalPartDefectCode = "";
    }

    public class ClaimUnitDetails implements Serializable, Cloneable {

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @SerializedName("model_num")
        public String modelNumber = "";
        @SerializedName("serial_num")
        public String serialNumber = "";
        @SerializedName("install_date")
        public String installDate = null;
        @SerializedName("competitive_equipment")
        public boolean equipment;
    }

    /**
     * Furnace location, orientation and fuel type codes; each stays null until chosen.
     */
    public static class ClaimFurnaceDetails implements Serializable, Cloneable {

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @SerializedName("furnace_location")
        public String furnaceLocation;
        @SerializedName("furnace_orientation")
        public String furnaceOrientation;
        @SerializedName("furnace_fuel_type")
        public String furnaceFuelType;
    }

    public class ClaimGeneralDetails implements Serializable, Cloneable {

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @SerializedName("application_type")
        public String applicationType = "";
        @SerializedName("customer_complaint")
        public String customerComplaint = "";
        @SerializedName("warranty_type")
        public String warrantyType = "";
        @SerializedName("authorization_num")
        public String authorizationNumber = "";
        @SerializedName("refrigerant_weight_lbs")
        public Integer weight;
        @SerializedName("num_labor_hours")
        public Integer laborHours;
        @SerializedName("comment")
        public String comment = "";
        @SerializedName("reference_num")
        public String referenceNumber = "";
        @SerializedName("agreement_no")
        public String agreementNumber = "";
        @SerializedName("freight_amount")
        public Double freightAmount;
        @SerializedName("local_tax_amount")
        public Double localTaxAmount;
        @SerializedName("state_tax_amount")
        public Double stateTaxAmount;
        @SerializedName("hold_b")
        public boolean holdB;
    }
}
