/*
 * Gson fills feedbackId from the JSON key feedback_id.
 */
package app.api.models;

import com.google.gson.annotations.SerializedName;

class FeedbackData {
    @SerializedName("feedback_id")
    public Integer feedbackId;
}
