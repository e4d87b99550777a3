package app.branch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import java.util.List;

/**
 * Response of the branch lookup endpoint (/api/v1.1/branch): the branches found.
 */
public class BranchInfo {

    @SerializedName("data")
    @Expose
    public List<DataBranchInformation> data;

}
