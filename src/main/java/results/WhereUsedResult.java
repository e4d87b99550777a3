package results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One part found by a where-used search, with the equipment models it is used in.
 */
public class WhereUsedResult {

    @SerializedName("models")
    @Expose
    public List<Model> models;

    /**
     * An equipment model that uses the part.
     */
    public static class Model {

        @SerializedName("model_number")
        @Expose
        public String modelNumber;

        @SerializedName("brand")
        @Expose
        public String brand;

        @SerializedName("description")
        @Expose
        public String description;
    }
}
