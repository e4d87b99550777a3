package com.es.CEdev.models.auth;

import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.userInfo.Account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of a sign-in: the signed-in user's profile and what the sign-in established.
 */
public class AuthResponse implements Serializable {

    @SerializedName("profile")
    public Profile profile = new Profile();

    /**
     * The user's profile as returned by the sign-in.
     */
    public static class Profile implements Serializable {

        /** The credentials were accepted. */
        @SerializedName("authenticated")
        public boolean authenticated;

        /** The user may use the app's signed-in features. */
        @SerializedName("authorized")
        public boolean authorized;

        /** The session was only temporary and the sign-in has to be repeated. */
        @SerializedName("retry_required")
        public boolean retryRequired;

        @SerializedName("user_id")
        public String userId;

        @SerializedName("email")
        public String email;

        @SerializedName("first_name")
        public String firstName;

        @SerializedName("last_name")
        public String lastName;

        /** Customer accounts the user may order for; empty for users without any. */
        @SerializedName("accounts")
        public List<Account> accounts = new ArrayList<>();
    }
}
