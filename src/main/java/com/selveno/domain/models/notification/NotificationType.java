package com.selveno.domain.models.notification;

import com.google.gson.annotations.SerializedName;

/**
 * A delivery type of order notifications (SMS, e-mail or push) with its on/off state, the
 * address it goes to (phone number, e-mail or push channel) and whether that address is valid.
 */
public class NotificationType {

    public String title;

    @SerializedName("type")
    private String type;

    public boolean enabled;

    public String value;

    public boolean valid;

    public boolean acknowledged;

    public String target;

    private static final String SMS = "sms";
    private static final String EMAIL = "email";
    private static final String PUSH = "push";

    public boolean isSms() {
        return SMS.equalsIgnoreCase(type);
    }

    public boolean isEmail() {
        return EMAIL.equalsIgnoreCase(type);
    }

    public boolean isPush() {
        return PUSH.equalsIgnoreCase(type);
    }

    /**
     * The stored address, never null.
     */
    public String getValue() {
        return value == null ? "" : value;
    }

    public boolean hasValue() {
        return value != null && !value.isEmpty();
    }

    /**
     * Text messages need the user's consent before they can be switched on.
     */
    public boolean requiresAcknowledgement() {
        return isSms();
    }

    /**
     * Push notifications carry no address of their own and are sent to the customer as target.
     */
    public boolean requiresTarget() {
        return isPush();
    }
}
