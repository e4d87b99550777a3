/*
 * Gson model of one warranty claim, filled from JSON whose snake_case keys the @SerializedName
 * annotations map onto the public fields, including its list of replacement parts.
 */
package warranty.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClaimRequest {

    @SerializedName("claim_num")
    @Expose
    public String claimNumber;
    @SerializedName("service_date")
    @Expose
    public String serviceDate;
    @SerializedName("service_explanation")
    @Expose
    public String serviceExplanation;
    @SerializedName("defect_code")
    @Expose
    public String defectCode;
    @SerializedName("component_code")
    @Expose
    public String componentCode;
    /**
     * Stays null when the JSON has no parts key, so check it before iterating.
     */
    @SerializedName("parts")
    @Expose
    public List<ReplacementPart> parts = null;

}
