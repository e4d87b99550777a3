package notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.notification.NotificationSubscriptions;

import java.util.List;

/**
 * Notification subscription sets of a user; screens use the first one.
 */
public class NotificationSubscriptionResponse {

    @SerializedName("items")
    @Expose
    public List<NotificationSubscriptions> items;

}
