package giveaway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A contractor's daily giveaway profile: name, email, ZIP code, job role, marketing opt-in, and
 * the token and app id it is saved with. Stored as Gson JSON and passed to the profile screen in
 * a Bundle.
 */
public class GiveawayProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("first_name")
    @Expose
    public String firstName;

    @SerializedName("last_name")
    @Expose
    public String lastName;

    @SerializedName("email")
    @Expose
    public String email;

    @SerializedName("zip")
    @Expose
    public String zip;

    @SerializedName("job_role")
    @Expose
    public String jobRole;

    @SerializedName("opted_in")
    @Expose
    private boolean optedIn;

    @SerializedName("token")
    @Expose
    public String token;

    @SerializedName("app_id")
    @Expose
    public String appId;

    /** Never null; "" when not set. */
    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    /** Never null; "" when not set. */
    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    /** Never null; "" when not set. */
    public String getEmail() {
        return email == null ? "" : email;
    }

    /** Never null; "" when not set. */
    public String getZip() {
        return zip == null ? "" : zip;
    }

    public boolean isOptedIn() {
        return optedIn;
    }

    public void setOptedIn(boolean optedIn) {
        this.optedIn = optedIn;
    }
}
