package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import results.WhereUsedResult;

/**
 * Results of a where-used search: the parts found, each with the models it is used in.
 */
public class SearchResults {

    @SerializedName("items")
    @Expose
    public List<WhereUsedResult> items;

}
