package facets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response of a product search: the total number of matches and the faceted result.
 */
public class ProductSearchResponse {

    @SerializedName("total_count")
    @Expose
    private int totalCount;

    @SerializedName("data")
    @Expose
    private FacetProductSearchModel facetModel;

    public int getTotalCount() {
        return totalCount;
    }

    /** Null when the response carried no result. */
    public FacetProductSearchModel getFacetModel() {
        return facetModel;
    }
}
