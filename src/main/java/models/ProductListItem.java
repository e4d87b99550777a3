package models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.products.ProductModel;

/**
 * One product of a product list (a bundle's components or the products associated with a product):
 * a {@link ProductModel} (so the associated-products page lists it) with its item number,
 * description, quantity in the bundle, and whether it is unavailable or restricted.
 */
public class ProductListItem extends ProductModel {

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
