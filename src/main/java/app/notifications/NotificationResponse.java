package app.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import notification.NotificationSubscriptionResponse;

/**
 * Envelope of a notification status response; the subscriptions are in data.
 */
public class NotificationResponse {

    @SerializedName("data")
    @Expose
    public NotificationSubscriptionResponse data;

}
