package giveaway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import models.ProfileOption;

/**
 * The contractor's daily giveaway (DG) service provider profile: the options of the profile form.
 */
public class ContractorProfile {

    @SerializedName("options")
    @Expose
    public List<ProfileOption> options;

}
