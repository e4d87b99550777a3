package catalog;

import ahri.AhriMatch;

/**
 * One product returned by the associated products request of a product detail; the request serves
 * the AHRI matched-system search, so each product is an {@link AhriMatch}.
 */
public class AssociatedProduct extends AhriMatch {

    private static final long serialVersionUID = 1L;

}
