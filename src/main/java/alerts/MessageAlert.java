package alerts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A message alert sent with the generic layout: the text, the screen type it targets (for example
 * "entitlement_results") and the account numbers it is shown to. Stored as Gson JSON.
 */
public class MessageAlert {

    @SerializedName("message_text")
    @Expose
    public String messageText;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("account_numbers")
    @Expose
    public List<String> accountNumbers;

}
