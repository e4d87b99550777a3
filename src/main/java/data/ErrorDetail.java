package data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of an API error list: status code, error code, title and message, with optional
 * detail lists (messages, selectable items, candidate models).
 */
public class ErrorDetail {

    @SerializedName("code")
    @Expose
    public String code;

    @SerializedName("error_code")
    @Expose
    public String errorCode;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("message")
    @Expose
    public String message;

    @SerializedName("detail")
    @Expose
    public Detail detail;

    @SerializedName("details")
    @Expose
    public ModelDetails details;

    /**
     * Messages and selectable items attached to an error.
     */
    public static class Detail {

        @SerializedName("messages")
        @Expose
        public List<String> messages;

        @SerializedName("items")
        @Expose
        public List<String> items;
    }

    /**
     * Candidate model numbers attached to an error when a serial number matches several models.
     */
    public static class ModelDetails {

        @SerializedName("models")
        @Expose
        public List<String> models;
    }
}
