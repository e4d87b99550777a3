// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.urbanairship.messagecenter.e_2;
import com.urbanairship.messagecenter.f_2;
import com.urbanairship.push.k;

/**
 * Receives the SDK's channel and push broadcasts and turns them into callbacks (the SDK's
 * AirshipReceiver under its shortened name). Every callback does nothing unless overridden.
 */
public class d_2 extends BroadcastReceiver {

    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";

    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_CHANNEL_CREATE_REQUEST = "com.urbanairship.push.EXTRA_CHANNEL_CREATE_REQUEST";
    public static final String EXTRA_ERROR = "com.urbanairship.push.EXTRA_ERROR";
    public static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_CHANNEL_UPDATED:
                onChannelUpdated(context, intent);
                break;
            case ACTION_PUSH_RECEIVED:
                onPushReceived(context, intent);
                break;
            case ACTION_NOTIFICATION_OPENED:
                onNotificationOpened(context, intent);
                break;
            case ACTION_NOTIFICATION_DISMISSED:
                c(context, notificationInfo(intent));
                break;
            default:
                break;
        }
    }

    private void onChannelUpdated(Context context, Intent intent) {
        String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        if (intent.getBooleanExtra(EXTRA_ERROR, false) || channelId == null) {
            a(context);
        } else if (intent.getBooleanExtra(EXTRA_CHANNEL_CREATE_REQUEST, false)) {
            a(context, channelId);
        } else {
            b(context, channelId);
        }
    }

    private void onPushReceived(Context context, Intent intent) {
        b_2 info = notificationInfo(intent);
        k message = info.a();
        // A push that announces a message center message puts it into the inbox.
        String richPushId = message.getRichPushMessageId();
        if (richPushId != null && !richPushId.isEmpty()) {
            String title = message.getTitle() != null ? message.getTitle() : message.h();
            f_2.w().r().addMessage(new e_2(richPushId, title, message.h(), System.currentTimeMillis()));
        }
        boolean notificationPosted = intent.hasExtra(EXTRA_NOTIFICATION_ID);
        a(context, message, notificationPosted);
        if (notificationPosted) {
            a(context, info);
        }
    }

    private void onNotificationOpened(Context context, Intent intent) {
        b_2 info = notificationInfo(intent);
        String buttonId = intent.getStringExtra(EXTRA_NOTIFICATION_BUTTON_ID);
        boolean handled = buttonId != null ? a(context, info, new a_2(buttonId)) : b(context, info);
        if (!handled) {
            // Not handled by the app: bring the app to the front, as tapping a notification does.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(launch);
            }
        }
    }

    private static b_2 notificationInfo(Intent intent) {
        Bundle payload = intent.getBundleExtra(EXTRA_PUSH_MESSAGE_BUNDLE);
        return new b_2(new k(payload), intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));
    }

    /**
     * Called when a channel is created.
     */
    protected void a(@NonNull Context context, @NonNull String channelId) {
    }

    /**
     * Called when a channel is updated.
     */
    protected void b(@NonNull Context context, @NonNull String channelId) {
    }

    /**
     * Called when channel registration failed.
     */
    protected void a(@NonNull Context context) {
    }

    /**
     * Called when a push is received.
     */
    protected void a(@NonNull Context context, @NonNull k message, boolean notificationPosted) {
    }

    /**
     * Called when a notification is posted.
     */
    protected void a(@NonNull Context context, @NonNull b_2 notificationInfo) {
    }

    /**
     * Called when a notification is opened; returns whether the app handled it.
     */
    protected boolean b(@NonNull Context context, @NonNull b_2 notificationInfo) {
        return false;
    }

    /**
     * Called when a notification action button is tapped; returns whether the app handled it.
     */
    protected boolean a(@NonNull Context context, @NonNull b_2 notificationInfo, @NonNull a_2 actionButtonInfo) {
        return false;
    }

    /**
     * Called when a notification is dismissed.
     */
    protected void c(@NonNull Context context, @NonNull b_2 notificationInfo) {
    }

    /**
     * The notification action button that was tapped (the SDK's ActionButtonInfo).
     */
    public static class a_2 {

        private final String buttonId;

        a_2(@NonNull String buttonId) {
            this.buttonId = buttonId;
        }

        /**
         * The button id.
         */
        @NonNull
        public String a() {
            return buttonId;
        }
    }

    /**
     * A posted notification and its push message (the SDK's NotificationInfo).
     */
    public static class b_2 {

        private final k message;
        private final int notificationId;

        b_2(@NonNull k message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        /**
         * The push message.
         */
        @NonNull
        public k a() {
            return message;
        }

        /**
         * The notification id; -1 when no notification was posted.
         */
        public int b() {
            return notificationId;
        }
    }
}
