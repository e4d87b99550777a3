/*
 * Gson model of one unit's warranty data, as found under WarrantyResponse.data, with nested owner,
 * address, coverage, contract, bulletin and history objects. Most string fields have getters that
 * turn null into an empty string, so callers can trim or test them without null checks. getOwner
 * returns a new empty Owner instead of null. Three getters choose between the model and
 * discrete_model_num values in different orders, and getId reuses one of them as the unit's lookup
 * key.
 */
package warranty.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.search.warrantyEntitlement.success.Address;
import com.selveno.domain.models.search.warrantyEntitlement.success.Contractor;
import com.selveno.domain.models.search.warrantyEntitlement.success.Owner;

import java.util.List;

public class WarrantyData2 {

    @SerializedName("units")
    @Expose
    public List<Object> units;
    @SerializedName("owner")
    @Expose
    public Owner owner;
    @SerializedName("serial_num")
    @Expose
    public String serialNum;
    @SerializedName("model")
    @Expose
    public String model;
    @SerializedName("model_details")
    @Expose
    public String modelDetails;
    @SerializedName("replacement_of_model_num")
    @Expose
    public String replacementOfModelNum;
    @SerializedName("replacement_of_serial_num")
    @Expose
    public String replacementOfSerialNum;
    @SerializedName("discrete_model_num")
    @Expose
    public String discreteModelNum;
    @SerializedName("install_address")
    @Expose
    public String installAddress;
    @SerializedName("install_address_object")
    @Expose
    public Address installAddressObject;
    @SerializedName("warning")
    @Expose
    public String warning;
    @SerializedName("policy_code")
    @Expose
    public String policyCode;
    @SerializedName("utc_property_id")
    @Expose
    public String utcPropertyId;
    @SerializedName("marked_as")
    @Expose
    public String markedAs;
    @SerializedName("install_date")
    @Expose
    public String installDate;
    @SerializedName("shipped_date")
    @Expose
    public String shippedDate;
    /**
     * Typed Object, so Gson stores a JSON string as a String, a number as a Double and null as
     * null; check the type before use. The two standard expiration dates below behave the same
     * way.
     */
    @SerializedName("transfer_date")
    @Expose
    public Object transferDate;
    @SerializedName("manufacture_date")
    @Expose
    public String manufactureDate;
    @SerializedName("register_date")
    @Expose
    public String registerDate;
    @SerializedName("standard_labor_warranty_expiration_date")
    @Expose
    public Object standardLaborWarrantyExpirationDate;
    @SerializedName("standard_part_warranty_expiration_date")
    @Expose
    public Object standardPartWarrantyExpirationDate;
    @SerializedName("coverage_terms")
    @Expose
    public String coverageTerms;
    @SerializedName("coverage")
    @Expose
    public CoverageInfo coverage;
    @SerializedName("contractor")
    @Expose
    public Contractor contractor;
    @SerializedName("service_bulletins")
    @Expose
    public List<ServiceBulletin> serviceBulletins;
    @SerializedName("certificate_url")
    @Expose
    public String certificateUrl;
    @SerializedName("is_allow_installation_date_modifications")
    @Expose
    public Boolean allowInstallDateModifications;
    @SerializedName("maximum_modified_installation_date")
    @Expose
    public String maxModifiedInstallDate;
    @SerializedName("service_contract_info")
    @Expose
    public ServiceContract serviceContractInfo;
    @SerializedName("error_messages")
    @Expose
    @Nullable
    public List<ErrorMessage> errorMessages;
    /**
     * The unit's service contracts; null when the payload has no contracts key.
     */
    @SerializedName("contracts")
    @Expose
    public ServiceContracts contracts;
    /**
     * Stays null when claim_history is absent, since no getter substitutes an empty list;
     * service_history below is an untyped List<Object>.
     */
    @SerializedName("claim_history")
    @Expose
    public List<ClaimRequest> claimHistory = null;
    @SerializedName("service_history")
    @Expose
    public List<Object> serviceHistory = null;
    @SerializedName("service_bulletin_info")
    @Expose
    public ServiceBulletin serviceBulletinInfo = null;

    /**
     * The unit's product number, which its documents are looked up by: the model number as
     * {@link #getDisplayModelNum()} picks it ("" when there is none).
     */
    public String getId(){
        return getDisplayModelNum();
    }
    public String getCoverageTerms(){
        return coverageTerms == null ? "" : coverageTerms;
    }
    public String getDiscreteModelNum(){
        return discreteModelNum == null ? "" : discreteModelNum;
    }
    public String getInstallDate(){
        return installDate == null ? "" : installDate;
    }
    /**
     * A missing flag reads as false, so modifications count as allowed only when the JSON carries
     * true.
     */
    public Boolean getAllowInstallDateModifications(){
        return allowInstallDateModifications != null ? allowInstallDateModifications : false;
    }
    public String getMarkedAs(){
        return markedAs == null ? "" : markedAs;
    }
    public String getMaxModifiedInstallDate(){
        return maxModifiedInstallDate == null ? "" : maxModifiedInstallDate;
    }
    public String getModel(){
        return model == null ? "" : model;
    }
    public String getModelDetails(){
        return modelDetails == null ? "" : modelDetails;
    }
    /**
     * Returns a fresh empty Owner on each call when none was parsed; that instance is not stored,
     * so changes made to it are lost.
     */
    public Owner getOwner(){
        return owner == null ? new Owner() : owner;
    }
    public String getPolicyCode(){
        return policyCode == null ? "" : policyCode;
    }
    public String getRegisterDate(){
        return registerDate == null ? "" : registerDate;
    }
    public String getReplacementOfModelNum(){
        return replacementOfModelNum == null ? "" : replacementOfModelNum;
    }
    public String getReplacementOfSerialNum(){
        return replacementOfSerialNum == null ? "" : replacementOfSerialNum;
    }
    public String getSerialNum(){
        return serialNum == null ? "" : serialNum;
    }
    public String getShippedDate(){
        return shippedDate == null ? "" : shippedDate;
    }
    /**
     * Prefers model and falls back to discrete_model_num, treating whitespace-only values as
     * empty. For example, model "  " with discrete "AB12" gives "AB12", and two blank values give
     * "". The returned value is not trimmed.
     */
    public String getDisplayModelNum(){
        if(!getModel().trim().isEmpty()){
            return getModel();
        }else if(!getDiscreteModelNum().trim().isEmpty()){
            return getDiscreteModelNum();
        }else {
            return "";
        }
    }

    /**
     * Same rule as getDisplayModelNum with the order reversed: discrete_model_num wins when
     * non-blank, so model "X1" with discrete "X1-A" gives "X1-A" here but "X1" there.
     */
    public String getAlternateModelNum(){
        if(!getDiscreteModelNum().trim().isEmpty()){
            return getDiscreteModelNum();
        }else if(!getModel().trim().isEmpty()){
            return getModel();
        }else {
            return "";
        }
    }

    /**
     * Makes the same choice as getDisplayModelNum except when both values are blank. In that case
     * it returns the raw model string, so model "  " with an empty discrete number returns "  "
     * rather than "".
     */
    public String getResolvedModelNum(){
        String result = getModel();
        return getModel().trim().isEmpty() && !getDiscreteModelNum().trim().isEmpty()
                ? getDiscreteModelNum() : result;
    }


}
