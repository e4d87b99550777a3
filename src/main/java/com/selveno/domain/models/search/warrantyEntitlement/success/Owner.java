package com.selveno.domain.models.search.warrantyEntitlement.success;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Owner of a warranty unit; currentUser tells whether the signed-in user is that owner.
 */
public class Owner {

    @SerializedName("first_name")
    @Expose
    public String firstName;

    @SerializedName("last_name")
    @Expose
    public String lastName;

    @SerializedName("current_user")
    @Expose
    public Boolean currentUser;

    /**
     * Never null: a missing first name reads as "".
     */
    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    /**
     * Never null: a missing last name reads as "".
     */
    public String getLastName() {
        return lastName == null ? "" : lastName;
    }
}
