package com.selveno.domain.models.productDetail.detailSuccess;

import catalog.AssociatedProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Associated products of a product (matching indoor and outdoor units), emitted as a whole to subscribers.
 */
public class SuccessResultsAssociatedProducts {

    public List<AssociatedProduct> products = new ArrayList<>();
}
