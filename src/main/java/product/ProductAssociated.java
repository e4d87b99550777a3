package product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A product associated with another one, identified by its product id and product number.
 */
public class ProductAssociated implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("product_id")
    @Expose
    public String productId;

    @SerializedName("product_number")
    @Expose
    public String productNumber;

}
