package claims;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the claim transfer-code request: the phone number the transfer code is sent to.
 */
public class PhoneNumberKt {

    @SerializedName("phone_number")
    public final String phoneNumber;

    public PhoneNumberKt(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
