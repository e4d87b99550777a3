package com.es.CEdev.utils;

import com.es.CEdev.models.ahri.response.AhriResponse;
import com.es.CEdev.models.ahriproduct.info.AhriProductInfo;
import com.es.CEdev.models.products.search.ProductSearchResults;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helpers for the search results screen.
 */
public final class SearchUtils {

    private SearchUtils() {
    }

    /**
     * Ids of the items of a search result that inventory and pricing are looked up for, without
     * duplicates and in result order. Product and AHRI product searches give the product ids; an
     * AHRI match result gives the model numbers of its systems' units. Any other mode or result
     * gives an empty array.
     */
    public static String[] getItemIds(String searchMode, Object searchResult) {
        Set<String> ids = new LinkedHashSet<>();
        if (("searchProducts".equals(searchMode) || "ahri".equals(searchMode))
                && searchResult instanceof ProductSearchResults) {
            for (AhriProductInfo product : ((ProductSearchResults) searchResult).getProducts()) {
                if (product != null && product.getProductId() != null && !product.getProductId().isEmpty()) {
                    ids.add(product.getProductId());
                }
            }
        } else if ("ahri".equals(searchMode) && searchResult instanceof AhriResponse) {
            ids.addAll(AhriUtils.getProductsAndModels((AhriResponse) searchResult).second);
        }
        return ids.toArray(new String[0]);
    }
}
