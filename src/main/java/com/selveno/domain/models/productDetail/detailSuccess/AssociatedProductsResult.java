package com.selveno.domain.models.productDetail.detailSuccess;


/**
 * Response of the associated products request; callers only pass it on as a whole.
 */
public class AssociatedProductsResult extends SuccessResultsAssociatedProducts {
}
