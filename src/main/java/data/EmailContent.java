package data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Email prepared for a claim: its subject and its HTML body.
 */
public class EmailContent {

    @SerializedName("subject")
    @Expose
    public String subject;

    @SerializedName("body")
    @Expose
    public String body;

}
