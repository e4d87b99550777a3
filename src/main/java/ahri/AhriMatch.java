package ahri;

import models.ProductListItem;

/**
 * One AHRI matched system returned for a product: a product of the associated products request
 * (the list opens in ProductsAssociatedFragment, which reads its rows as ProductModel; the details
 * page reads them as its list items); serialisable so a list of matches can be put into a
 * fragment's argument bundle.
 */
public class AhriMatch extends ProductListItem {

    private static final long serialVersionUID = 1L;

}
