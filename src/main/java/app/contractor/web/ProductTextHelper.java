/*
 * Three static text getters for product search, product detail and detail success models; as
 * written, each ignores its argument and returns the empty string.
 */
package app.contractor.web;

import com.selveno.domain.models.productDetail.detailSuccess.DataProductDetail;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

public class ProductTextHelper {

    public static String getSearchText(DataProductSearch dataProductSearch) {
        return "";
    }

    public static String getDetailText(DataProductDetail data) {
         return "";
    }

    public static String getSuccessDetailText(SuccessResultsProductDetail data) {
        return "";
    }
}
