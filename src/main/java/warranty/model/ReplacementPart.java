/*
 * Gson model of one replacement part in a claim's parts list; the quantity arrives as a String,
 * not a number.
 */
package warranty.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReplacementPart {

    @SerializedName("replacement_item_mpn")
    @Expose
    public String itemMpn;
    @SerializedName("replacement_part_name")
    @Expose
    public String partName;
    @SerializedName("replacement_part_quantity")
    @Expose
    public String partQuantity;

}
