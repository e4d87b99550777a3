/*
 * Gson model of a service contract's details, referenced from ThirdPartyPlan.contractInfo. Every
 * field is a String, so dates and phone and serial numbers arrive as raw text with no parsing or
 * validation, and any key missing from the JSON leaves its field null.
 */
package warranty.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractDetails {

    @SerializedName("contract_number")
    @Expose
    public String contractNumber;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("owner")
    @Expose
    public String owner;
    @SerializedName("purchase_date")
    @Expose
    public String purchaseDate;
    @SerializedName("install_date")
    @Expose
    public String installDate;
    @SerializedName("phone")
    @Expose
    public String phone;
    @SerializedName("serial_num")
    @Expose
    public String serialNum;
    @SerializedName("model_num")
    @Expose
    public String modelNum;
    @SerializedName("model")
    @Expose
    public String model;
    @SerializedName("service_provider_id")
    @Expose
    public String serviceProviderId;
    @SerializedName("service_provider")
    @Expose
    public String serviceProvider;

}
