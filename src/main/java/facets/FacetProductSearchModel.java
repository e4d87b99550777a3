package facets;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

import java.util.LinkedList;
import java.util.List;

/**
 * A faceted product search result: the products, the facets they can be filtered by (with the
 * options currently selected), the query the server searched for when it rewrote the user's
 * query (auto query), and the search info. Saved as Gson JSON as the last product search filter.
 */
public class FacetProductSearchModel {

    @SerializedName("auto_query")
    @Expose
    private String autoQuery;

    @SerializedName("products")
    @Expose
    private LinkedList<DataProductSearch> products;

    @SerializedName("facets")
    @Expose
    private List<Facet> facets;

    @SerializedName("search_info")
    @Expose
    private Object searchInfo;

    /** The query actually searched when the server rewrote the user's query; null otherwise. */
    public String getAutoQuery() {
        return autoQuery;
    }

    /** The products found; never null. */
    public LinkedList<DataProductSearch> getProducts() {
        if (products == null) {
            products = new LinkedList<>();
        }
        return products;
    }

    /** The facets; may be null when the server sent none. */
    public List<Facet> getFacets() {
        return facets;
    }

    public Object getSearchInfo() {
        return searchInfo;
    }

    public boolean hasFacets() {
        return facets != null && !facets.isEmpty();
    }

    /** Whether any option of any facet is selected. */
    public boolean isFiltered() {
        if (facets == null) {
            return false;
        }
        for (Facet facet : facets) {
            if (facet != null && facet.hasSelection()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One facet (for example brand or category) and its values.
     */
    public static class Facet {

        @SerializedName("name")
        @Expose
        public String name;

        @SerializedName("label")
        @Expose
        public String label;

        @SerializedName("values")
        @Expose
        public List<Option> values;

        boolean hasSelection() {
            if (values == null) {
                return false;
            }
            for (Option option : values) {
                if (option != null && option.selected) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * One option of a facet: its value, its label, how many products have it, and whether it is
     * selected.
     */
    public static class Option {

        @SerializedName("value")
        @Expose
        public String value;

        @SerializedName("label")
        @Expose
        public String label;

        @SerializedName("count")
        @Expose
        public int count;

        @SerializedName("selected")
        @Expose
        public boolean selected;
    }
}
