package whereused;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Part number suggestions for a where-used search.
 */
public class WhereUsedSuggestionsResponse {

    @SerializedName("suggestions")
    @Expose
    public List<String> suggestions;

}
