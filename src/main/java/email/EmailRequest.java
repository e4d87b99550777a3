package email;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the email validation call: the address and the kind of validation to run (see
 * app.request.ValidateEmailBody).
 */
public class EmailRequest {

    @SerializedName("email")
    @Expose
    public final String email;

    @SerializedName("validation_type")
    @Expose
    public final String validationType;

    public EmailRequest(String email, String validationType) {
        this.email = email;
        this.validationType = validationType;
    }
}
