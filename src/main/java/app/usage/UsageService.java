package app.usage;

import java.util.HashMap;
import java.util.List;

import app.api.models.ExpressOrderResponse;
import app.api.models.FeedbackResponse;
import app.notifications.NotificationRequest;
import app.notifications.NotificationResponse;
import app.repository.ExpressOrderResult;
import com.es.CEdev.models.orders.ExpressOrderReview;
import io.reactivex.rxjava3.core.Single;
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
    Single<ExpressOrderResponse> loadExpressOrders(@Query("account_ids") List<Integer> accountIds,
                                                @QueryMap HashMap<String, Object> params);

    /** The express order with this (alphanumeric) number, at the branch (null: any branch). */
    @GET("/apps/contractor_assist/v1/order/express_order")
    Single<ExpressOrderResult> loadExpressOrder(@Query("order_number") String orderNumber,
                                             @Query("is_alphanumeric") boolean isAlphanumeric,
                                             @Query("region_code") String regionCode,
                                             @Query("branch_id") Integer branchId);

    /** Notification subscriptions of express orders. */
    @POST("/apps/contractor_assist/v1/notification/express_order/status")
    Single<NotificationResponse> loadExpressOrderNotificationStatuses(@Body NotificationRequest payload);

    /** The user's order notification subscriptions. */
    @POST("/apps/contractor_assist/v1/notification/user_order/status")
    Single<NotificationResponse> loadUserOrderNotificationStatus(@Body NotificationRequest payload);

    /** Changes the notification subscription of express orders. */
    @PUT("/apps/contractor_assist/v1/notification/express_order/status")
    Single<Object> updateExpressOrderNotificationStatus(@Body NotificationRequest payload);

    /** Changes the user's order notification settings. */
    @PUT("/apps/contractor_assist/v1/notification/user_order/settings")
    Single<Object> updateUserOrderNotificationSettings(@Body NotificationRequest payload);

    /** Sends the user's review of an express order. */
    @POST("/apps/contractor_assist/v1/order/review")
    Single<FeedbackResponse> submitReview(@Body ExpressOrderReview review);
}
