/*
 * Gson request body whose five identity fields are fixed by the constructor, while the order ids,
 * options and types lists are filled in afterwards through their setters. A list that is never set
 * stays null, and Gson leaves null fields out of the JSON by default, so a body built without the
 * setters carries only the identity fields.
 */
package app.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.notification.NotificationOption;
import com.selveno.domain.models.notification.NotificationType;

import java.util.List;

/**
 * Request body for loading or saving order notification settings: who asks (user and customer),
 * where from, brand and region, plus the orders, delivery options and notification types to save.
 */
public class NotificationRequest {

    @SerializedName("user_id")
    @Expose
    private final String userId;

    @SerializedName("customer_id")
    @Expose
    private final String customerId;

    @SerializedName("source")
    @Expose
    private final String source;

    @SerializedName("brand")
    @Expose
    private final String brand;

    @SerializedName("region")
    @Expose
    private final String region;

    @SerializedName("order_ids")
    @Expose
    private List<String> orderIds;

    @SerializedName("options")
    @Expose
    private List<NotificationOption> options;

    @SerializedName("types")
    @Expose
    private List<NotificationType> types;

    public NotificationRequest(String userId, String customerId, String source, String brand, String region) {
        this.userId = userId;
        this.customerId = customerId;
        this.source = source;
        this.brand = brand;
        this.region = region;
    }

    /**
     * Keeps the caller's list itself, so changes made to it before the body is serialized appear
     * in the request.
     */
    public void setOrderIds(List<String> orderIds) {
        this.orderIds = orderIds;
    }

    public void setOptions(List<NotificationOption> options) {
        this.options = options;
    }

    public void setTypes(List<NotificationType> types) {
        this.types = types;
    }
}
