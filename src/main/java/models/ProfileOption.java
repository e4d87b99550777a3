package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One option of the giveaway profile form (type JobRole, PurchaseRole, YearsExperience,
 * CompanyTrucks or Banner): the value saved in the profile and the label shown for it.
 */
public class ProfileOption {

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("value")
    @Expose
    public String value;

    @SerializedName("label")
    @Expose
    public String label;

    /**
     * An option with only a label, such as a "select one" placeholder.
     */
    public ProfileOption(String label) {
        this.label = label;
    }

    /** The label shown in option lists; the value when there is no label. */
    @Override
    public String toString() {
        return label != null ? label : (value != null ? value : "");
    }
}
