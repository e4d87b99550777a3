package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import product.ProductAssociated;

/**
 * One product of a product list (a bundle's components or the items offered at a branch): its
 * ids (product id and number inherited from {@link ProductAssociated}, so ProductIdExtractor reads
 * it like any associated product), description, quantity in the bundle, and whether it is
 * unavailable or restricted.
 */
public class ProductListItem extends ProductAssociated {

    private static final long serialVersionUID = 1L;

    @SerializedName("item_number")
    @Expose
    public String itemNumber;

    @SerializedName("description")
    @Expose
    public String description;

    /** Quantity of this product in its bundle; null for a single product. */
    @SerializedName("quantity")
    @Expose
    public Integer quantity;

    /** Price shown for the item, filled in once pricing is loaded. */
    public transient String priceText;

    @SerializedName("unavailable")
    @Expose
    public boolean unavailable;

    @SerializedName("restricted")
    @Expose
    public boolean restricted;

}
