package com.es.CEdev.models.orders;

import com.google.gson.annotations.SerializedName;

import app.contractor.web.Utility;

/**
 * The user's review of an express order, as sent to the review service: the order it is about,
 * the rating and comments, contact details and, for signed-in users, their identifiers.
 */
public class ExpressOrderReview {

    @SerializedName("order_number")
    public String orderNumber;

    @SerializedName("order_date")
    public String orderDate;

    @SerializedName("order_status")
    public String orderStatus;

    @SerializedName("branch")
    public Object branch;

    /** Star rating from 0 to 5, in half steps. */
    @SerializedName("rating")
    public float rating;

    @SerializedName("recommend")
    public boolean recommend;

    @SerializedName("comment")
    public String comment;

    @SerializedName("feedback")
    public String feedback;

    @SerializedName("contact_email")
    public String contactEmail;

    @SerializedName("contact_phone")
    public String contactPhone;

    @SerializedName("app_version")
    public String appVersion;

    @SerializedName("primary_token")
    public String primaryToken;

    @SerializedName("secondary_token")
    public String secondaryToken;

    @SerializedName("account_number")
    public Object accountNumber;

    /**
     * Resets the review to an empty one: no rating, no recommendation, empty texts and no user
     * identifiers.
     */
    public void initialize() {
        rating = 0f;
        recommend = false;
        comment = "";
        feedback = "";
        contactEmail = "";
        contactPhone = "";
        primaryToken = null;
        secondaryToken = null;
        accountNumber = null;
    }

    /**
     * Whether the review can be sent: the two required fields of the review form are filled in,
     * the contact email as a valid address and the comment with more than three characters (the
     * checks the form shows while typing).
     */
    public boolean isValid() {
        return contactEmail != null && Utility.isValidEmail(contactEmail.trim())
                && comment != null && comment.trim().length() > 3;
    }
}
