package inventory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response of a stock item update: the id of the order it created and the item's new picked
 * count.
 */
public class UpdateResponse {

    @SerializedName("data")
    @Expose
    public Data data;

    /**
     * Result of the update.
     */
    public static class Data {

        @SerializedName("id")
        @Expose
        public Integer id;

        @SerializedName("new_count")
        @Expose
        public Integer newCount;
    }
}
