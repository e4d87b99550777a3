package auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import request.ClaimCredentials;

/**
 * Body of the warranty (Service Bench) authentication call: the credentials together with the
 * user's account number or the current session key.
 */
public class ClaimRequest {

    @SerializedName("account_number")
    @Expose
    public String accountNumber;

    @SerializedName("session_key")
    @Expose
    public String sessionKey;

    @SerializedName("credentials")
    @Expose
    public ClaimCredentials credentials;

}
