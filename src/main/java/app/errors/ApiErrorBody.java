package app.errors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Error body of a failed API call: a list of error details, each naming the items (parts) it is
 * about.
 */
public class ApiErrorBody {

    @SerializedName("details")
    @Expose
    public List<Detail> details;

    /**
     * One error detail with the items it concerns.
     */
    public static class Detail {

        @SerializedName("items")
        @Expose
        public List<Item> items;
    }

    /**
     * One item named in an error detail.
     */
    public static class Item {

        @SerializedName("part_number")
        @Expose
        public String partNumber;
    }
}
