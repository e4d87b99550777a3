/*
 * Wraps the UsageService order and notification calls in RxJava Singles. Each chain adds a verbose
 * log on success and an error log on failure, and neither signal is altered. Read calls unwrap
 * response envelopes with map (result.order, response.data), while write calls pass the service
 * result through as Object. Query parameters for express orders come from buildExpressOrderParams,
 * which reads the current brand and region code. getAccountIds turns account objects into the id
 * list sent with those parameters. The methods only build the chains, so the log callbacks run
 * only once a caller subscribes and a signal arrives.
 */
package app.contractor;

import android.content.Context;

import app.api.models.ExpressOrderResponse;
import app.api.models.FeedbackResponse;
import app.deeplink.BrandCode;
import config.AppConstants;
import functions.Consumer;
import functions.Function;
import app.locator.ServiceLocator;
import logging.Logger;
import app.notifications.NotificationRequest;
import app.notifications.NotificationResponse;
import notification.NotificationSubscriptionResponse;
import app.repository.ExpressOrderResult;
import app.repository.ExpressOrderSource;
import app.repository.RelayState;
import app.usage.UsageService;

import com.es.CEdev.models.orders.ExpressOrderReview;
import com.es.CEdev.utils.ContextHelper;
import com.selveno.domain.models.orders.ExpressOrder;
import com.selveno.domain.models.userInfo.Account;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrdersController implements ExpressOrderSource {
    /**
     * Resolved when the instance is created, so Logger must be registered in ServiceLocator first.
     */
    private Logger logger = ServiceLocator.get(Logger.class);

    public OrdersController(Context context) {
        new ContextHelper(context);
    }

    @Override
    public Single<NotificationSubscriptionResponse> fetchOrders(NotificationRequest payload) {
        // Delegates to the user-level notification status call, not to
        // fetchExpressOrderNotificationStatuses.
        return fetchUserOrderNotificationStatus(payload);
    }

    @Override
    public List<Integer> getAccountIds(List<? extends Account> accounts) {
        // Null input yields an empty list. Otherwise ids keep input order, duplicates included,
        // and each id is narrowed with intValue, so every account's id must be non-null.
        List<Integer> accountIds = new ArrayList<>();
        if (accounts != null)
            for (Account account : accounts)
                accountIds.add(account.id.intValue());
        return accountIds;
    }

    @Override
    public Single<ExpressOrder> getExpressOrder(String afterDate, boolean extendedDateRequest, Integer branchId) {
        // extendedDateRequest is passed through as fetchExpressOrder's second argument,
        // isAlphanumeric.
        return fetchExpressOrder(afterDate, extendedDateRequest, branchId);
    }

    public Single<ExpressOrderResponse> getExpressOrders(List<Account> accounts, String afterDate, int itemLimit, boolean isAlphanumeric) {
        // An empty PO number means buildExpressOrderParams leaves po_number out.
        return fetchExpressOrders(accounts, afterDate, itemLimit, isAlphanumeric, "");
    }

    public Single<ExpressOrderResponse> fetchExpressOrders(List<Account> accounts, String afterDate, int itemLimit, boolean isAlphanumeric, String poNumber) {
        // hasFree is fixed to true here, so the shipping filters in buildExpressOrderParams are
        // never applied on this path. Only create_date_min, optional limit, has_info_from_of,
        // region_code and optional po_number are sent.
        HashMap<String, Object> params = buildExpressOrderParams(afterDate, itemLimit, isAlphanumeric, true, poNumber);
        List<Integer> accountIds = getAccountIds(accounts);
        UsageService service = ServiceLocator.get(UsageService.class);
        return service.loadExpressOrders(accountIds, params).doOnSuccess(new Consumer<ExpressOrderResponse>() {
            public void accept(ExpressOrderResponse expressOrderResponse) throws Exception {
                OrdersController.this.logger.log("OrdersController", 'v', "onSuccess/getExpressOrders");
            }
        }).doOnError(new Consumer<Throwable>() {
            public void accept(Throwable throwable) throws Exception {
                OrdersController.this.logger.logError("OrdersController", 'e', throwable.getMessage(), true);
            }
        });
    }

    public Single<ExpressOrder> fetchExpressOrder(String afterDate, boolean isAlphanumeric, Integer branchId) {
        UsageService usageService = ServiceLocator.get(UsageService.class);
        // Unlike buildRequestParams in GenericPageController, no fallback is applied to the region
        // code; it is passed exactly as toggleLabel(false) returns it.
        String regionCode = ServiceLocator.get(RelayState.class).toggleLabel(false);
        int defaultBranchId = ServiceLocator.get(RelayState.class).getDefaultBranchId();
        // A caller's branch id always wins. Otherwise the default is used unless it is -1: null
        // with default 15 sends 15, and null with default -1 sends null.
        if (branchId == null && defaultBranchId != -1)
            branchId = Integer.valueOf(defaultBranchId);
        return usageService.loadExpressOrder(afterDate, isAlphanumeric, regionCode, branchId).map(new Function<ExpressOrderResult, ExpressOrder>() {
            public ExpressOrder apply( ExpressOrderResult result) {
                // Only the order is kept; the rest of the result is discarded.
                return result.order;
            }
        }).doOnSuccess(new Consumer<ExpressOrder>() {
            public void accept(ExpressOrder response) throws Exception {
                OrdersController.this.logger.log("OrdersController", 'v', "onSuccess/getOrder");
            }
        }).doOnError(new Consumer<Throwable>() {
            public void accept(Throwable throwable) throws Exception {
                OrdersController.this.logger.logError("OrdersController", 'e', throwable.getMessage(), true);
            }
        });
    }

    public Single<NotificationSubscriptionResponse> fetchExpressOrderNotificationStatuses(NotificationRequest payload) {
        UsageService service = ServiceLocator.get(UsageService.class);
        // Unwraps the envelope to its data field. The error log is attached before the success
        // log, which changes nothing, since each fires only on its own signal.
        return service.loadExpressOrderNotificationStatuses(payload).map(new Function<NotificationResponse, NotificationSubscriptionResponse>() {
            public NotificationSubscriptionResponse apply(NotificationResponse ordersNotificationDetails) {
                return ordersNotificationDetails.data;
            }
        }).doOnError(new Consumer<Throwable>() {
            public void accept(Throwable throwable) throws Exception {
                OrdersController.this.logger.logError("OrdersController", 'e', throwable.getMessage(), true);
            }
        }).doOnSuccess(new Consumer<NotificationSubscriptionResponse>() {
            public void accept(NotificationSubscriptionResponse ordersNotificationDetails) {
                OrdersController.this.logger.log("OrdersController", 'v', "onNext/getExpressOrdersNotificationStatuses");
            }
        });
    }

    /**
     * Builds the express-order query map. orderId must be non-null because it is trimmed; the
     * trimmed value is tested, but the stored value is the one given.
     */
    public HashMap<String, Object> buildExpressOrderParams(String afterDate, int itemLimit, boolean isAlphanumeric, boolean hasFree, String orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("create_date_min", afterDate);
        // limit is added only when isAlphanumeric is true: true with itemLimit 20 adds limit 20,
        // and false sends no limit at all.
        if (isAlphanumeric)
            params.put("limit", Integer.valueOf(itemLimit));
        if (!hasFree) {
            List<String> excludedOrderStatuses = new ArrayList<>();
            excludedOrderStatuses.add("O");
            excludedOrderStatuses.add("I");
            // The shipping filter depends on the build's brand. Brand CE, compared
            // case-insensitively, sends ship_method_code with one code, and any other brand sends
            // ship_Code with three codes. Both key spellings go to the API as written.
            if (AppConstants.brand.equalsIgnoreCase(BrandCode.CE.toString())) {
                List<String> includedOrderShippingMethods = new ArrayList<>();
                includedOrderShippingMethods.add("X");
                params.put("ship_method_code", includedOrderShippingMethods);
            } else {
                List<String> includedOrderShippingCodes = new ArrayList<>();
                includedOrderShippingCodes.add("PK");
                includedOrderShippingCodes.add("XP");
                includedOrderShippingCodes.add("DL");
                params.put("ship_Code", includedOrderShippingCodes);
            }
        }
        // Sent on every call regardless of the arguments.
        params.put("has_info_from_of", Boolean.TRUE);
        params.put("region_code", ServiceLocator.get(RelayState.class).toggleLabel(false));
        // Example: "  " is omitted, while " PO1 " is sent with its spaces, because only the
        // emptiness test trims.
        if (!orderId.trim().isEmpty())
            params.put("po_number", orderId);
        return params;
    }

    public Single<NotificationSubscriptionResponse> fetchUserOrderNotificationStatus(NotificationRequest payload) {
        UsageService service = ServiceLocator.get(UsageService.class);
        // Same envelope unwrapping as fetchExpressOrderNotificationStatuses, but through
        // loadUserOrderNotificationStatus.
        return service.loadUserOrderNotificationStatus(payload).map(new Function<NotificationResponse, NotificationSubscriptionResponse>() {
            public NotificationSubscriptionResponse apply(NotificationResponse ordersNotificationDetails) {
                return ordersNotificationDetails.data;
            }
        }).doOnSuccess(new Consumer<NotificationSubscriptionResponse>() {
            public void accept( NotificationSubscriptionResponse ordersNotificationDetails) throws Exception {
                OrdersController.this.logger.log("OrdersController", 'v', "onSuccess/getUserOrderNotificationStatus");
            }
        }).doOnError(new Consumer<Throwable>() {
            public void accept(Throwable throwable) throws Exception {
                OrdersController.this.logger.logError("OrdersController", 'e', throwable.getMessage(), true);
            }
        });
    }

    public Single<Object> setExpressOrderNotificationStatus(NotificationRequest payload) {
        UsageService service = ServiceLocator.get(UsageService.class);
        // The update result is passed through untyped as Object; only logging is attached.
        return service.updateExpressOrderNotificationStatus(payload).doOnSuccess(new Consumer<Object>() {
            public void accept(Object object) throws Exception {
                OrdersController.this.logger.log("OrdersController", 'v', "onSuccess/setExpressOrderNotificationStatus");
            }
        }).doOnError(new Consumer<Throwable>() {
            public void accept(Throwable throwable) throws Exception {
                OrdersController.this.logger.logError("OrdersController", 'e', throwable.getMessage(), true);
            }
        });
    }

    public Single<Object> setUserOrderNotificationSettings(NotificationRequest payload) {
        UsageService service = ServiceLocator.get(UsageService.class);
        // Same pattern as setExpressOrderNotificationStatus, through
        // updateUserOrderNotificationSettings.
        return service.updateUserOrderNotificationSettings(payload).doOnSuccess(new Consumer<Object>() {
            public void accept(Object object) throws Exception {
                OrdersController.this.logger.log("OrdersController", 'v', "onSuccess/setUserOrderNotificationSettings");
            }
        }).doOnError(new Consumer<Throwable>() {
            public void accept(Throwable throwable) throws Exception {
                OrdersController.this.logger.logError("OrdersController", 'e', throwable.getMessage(), true);
            }
        });
    }

    public Single<FeedbackResponse> submitExpressOrderReview(ExpressOrderReview review) {
        UsageService service = ServiceLocator.get(UsageService.class);
        // Errors from submitReview still reach the subscriber after being logged; doOnError does
        // not recover them.
        return service.submitReview(review).doOnSuccess(new Consumer<FeedbackResponse>() {
            public void accept(FeedbackResponse feedbackResponse) throws Exception {
                OrdersController.this.logger.log("OrdersController", 'v', "onSuccess/submitExpressOrderReview");
            }
        }).doOnError(new Consumer<Throwable>() {
            public void accept(Throwable throwable) throws Exception {
                OrdersController.this.logger.logError("OrdersController", 'e', throwable.getMessage(), true);
            }
        });
    }
}
