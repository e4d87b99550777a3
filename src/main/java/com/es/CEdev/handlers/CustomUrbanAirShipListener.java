package com.es.CEdev.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.es.CEdev.utils.AppServices;
import com.urbanairship.actions.h;
import com.urbanairship.d_2;
import com.urbanairship.push.k;

import java.util.Map;

/**
 * Every callback only logs under one tag, except opening a notification, which may also start an
 * activity.
 */
public class CustomUrbanAirShipListener extends d_2 {

    /**
     * Called when a channel is created.
     *
     * @param channelId The channel ID.
     */
    @Override
    protected void a(Context context, String channelId) {
        Log.i("SampleAirshipReceiver", "Channel created. Channel Id:" + channelId + ".");
    }

    /**
     * Called when a channel is updated.
     *
     * @param channelId The channel ID.
     */
    @Override
    protected void b(Context context, String channelId) {
        Log.i("SampleAirshipReceiver", "Channel updated. Channel Id:" + channelId + ".");
    }

    /**
     * Called when a channel registration failed.
     */
    @Override
    protected void a(Context context) {
        Log.i("SampleAirshipReceiver", "Channel registration failed.");
    }

    /**
     * Called when a push is received.
     *
     * @param message The push message.
     * @param notificationPosted {@code true} if a system notification was posted,
     * {@code false} otherwise.
     */
    @Override
    protected void a(Context context, k message, boolean notificationPosted) {
        Log.i("SampleAirshipReceiver", "Received push message. Alert: "  + message.h() + ". posted notification: " + notificationPosted);
    }

    /**
     * Called when a push notification is posted.
     *
     * @param message The push message.
     */
    @Override
    protected void a(Context context, b_2  message) {
        Log.i("SampleAirshipReceiver", "Notification posted. Alert: " + message.a().h() + ". NotificationId: " + message.b());
    }

    /**
     * Called when a notification is opened; launches the LaunchCE action's link if there is one.
     */
    @Override
    protected boolean b(Context context, b_2  message) {
        Log.i("SampleAirshipReceiver", "Notification action button opened.. NotificationId: " + message.b());

        // Only the first matching action is used, and when several match, the map's iteration
        // order decides which.
        h background = findLaunchAction(message.a().l());
        // This is set before the match check, so it is true even when no LaunchCE action is found
        // and false is returned.
        AppServices.getInstance().notificationOpened = true;

        if(background!=null) {
            launchUrl(background,context);
            return true;
        }
        return false;
    }

    @Override
    protected boolean a(Context context, b_2  message, a_2  buttonInfo) {
        Log.i("SampleAirshipReceiver", "Notification action button opened. Button ID: " + buttonInfo.a() + ". NotificationId: " + message.b());
        return false;
    }

    //  Finds the action whose value contains LaunchCE
    private h findLaunchAction(Map<String, h> actionsMap) {
        // The match is made on each value's toString(), not on the map key; the method returns
        // null when nothing matches.
        for (Map.Entry<String, h> entry : actionsMap.entrySet()) {
            h background = entry.getValue();
            if(background.toString().contains("LaunchCE")){
                return background;
            }
        }
        return null;
    }

    private void launchUrl(h background,Context context) {
        String link = background.a().replace("\\","");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        // This flag is needed because startActivity from a Context that is not an Activity
        // requires it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Called when a notification is dismissed.
     *
     * @param message The push message.
     */
    @Override
    protected void c(Context context, b_2  message) {
        Log.i("SampleAirshipReceiver", "Notification dismissed. Alert: " + message.a().h() + ". Notification ID: " + message.b());
    }

}
