/*
 * Gson model of a whole warranty reply: the JSON's top-level meta, included, links and data
 * objects, with the unit's warranty details under data.
 */
package warranty.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WarrantyResponse {

    @SerializedName("meta")
    @Expose
    public ResponseMeta meta;
    @SerializedName("included")
    @Expose
    public ResponseIncluded included;
    @SerializedName("links")
    @Expose
    public ResponseLinks links;
    @SerializedName("data")
    @Expose
    public WarrantyData2 data;

}
