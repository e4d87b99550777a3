/*
 * Gson model of one third-party plan within ServiceContract.planInfo. Its coverage dates stay raw
 * strings, and contract_info nests a ContractDetails object, which Gson builds from the embedded
 * JSON object or leaves null when the key is absent.
 */
package warranty.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThirdPartyPlan {

    @SerializedName("third_party_contract_number")
    @Expose
    public String thirdPartyContractNumber;
    @SerializedName("plan_number")
    @Expose
    public String planNumber;
    @SerializedName("plan_type")
    @Expose
    public String planType;
    @SerializedName("plan_name")
    @Expose
    public String planName;
    @SerializedName("coverage_start_date")
    @Expose
    public String coverageStartDate;
    @SerializedName("coverage_end_date")
    @Expose
    public String coverageEndDate;
    @SerializedName("contract_info")
    @Expose
    public ContractDetails contractInfo;

}
