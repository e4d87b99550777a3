package app.usage;

import java.util.HashMap;
import java.util.List;

import app.api.models.ExpressOrderResponse;
import app.api.models.FeedbackResponse;
import app.notifications.NotificationRequest;
import app.notifications.NotificationResponse;
import app.repository.ExpressOrderResult;
import com.es.CEdev.models.orders.ExpressOrderReview;
import io.reactivex.rxjava3.core.x_2;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The express order service of the contractor-assist back end: the user's express orders, their
 * status notifications and order reviews. Each call is sent when its Single is subscribed.
 */
public interface UsageService {

    /** Express orders of the accounts; params holds the filters (after date, limit, PO number...). */
    @GET("/apps/contractor_assist/v1/order/express_orders")
    x_2<ExpressOrderResponse> loadExpressOrders(@Query("account_ids") List<Integer> accountIds,
                                                @QueryMap HashMap<String, Object> params);

    /** The express order of the order number (its callers hand it on as their first argument). */
    @GET("/apps/contractor_assist/v1/order/express_order")
    x_2<ExpressOrderResult> loadExpressOrder(@Query("order_number") String orderNumber,
                                             @Query("is_alphanumeric") boolean isAlphanumeric,
                                             @Query("region_code") String regionCode,
                                             @Query("branch_id") Integer branchId);

    /** Notification subscriptions of express orders. */
    @POST("/apps/contractor_assist/v1/notification/express_order/status")
    x_2<NotificationResponse> loadExpressOrderNotificationStatuses(@Body NotificationRequest payload);

    /** The user's order notification subscriptions. */
    @POST("/apps/contractor_assist/v1/notification/user_order/status")
    x_2<NotificationResponse> loadUserOrderNotificationStatus(@Body NotificationRequest payload);

    /** Changes the notification subscription of express orders. */
    @PUT("/apps/contractor_assist/v1/notification/express_order/status")
    x_2<Object> updateExpressOrderNotificationStatus(@Body NotificationRequest payload);

    /** Changes the user's order notification settings. */
    @PUT("/apps/contractor_assist/v1/notification/user_order/settings")
    x_2<Object> updateUserOrderNotificationSettings(@Body NotificationRequest payload);

    /** Sends the user's review of an express order. */
    @POST("/apps/contractor_assist/v1/order/review")
    x_2<FeedbackResponse> submitReview(@Body ExpressOrderReview review);
}
