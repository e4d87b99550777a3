package responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response carrying only a status; code 1 means success.
 */
public class StatusResponse {

    @SerializedName("status")
    @Expose
    public Status status;

    /**
     * Result status of a request.
     */
    public static class Status {

        @SerializedName("code")
        @Expose
        public int code;
    }
}
