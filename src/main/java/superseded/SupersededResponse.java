package superseded;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Supersession suggestions for a part number: each result has a primary and a secondary text.
 */
public class SupersededResponse {

    @SerializedName("results")
    @Expose
    public List<Result> results;

    /**
     * One suggestion.
     */
    public static class Result {

        @SerializedName("primary")
        @Expose
        public String primary;

        @SerializedName("secondary")
        @Expose
        public String secondary;
    }
}
