/*
 * Gson reads a feedback response's JSON data object into data.
 */
package app.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedbackResponse {

    @Expose
    @SerializedName("data")
    public FeedbackData data;
}
