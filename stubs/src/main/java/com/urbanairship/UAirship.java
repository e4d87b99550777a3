// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.channel.NamedUser;
import com.urbanairship.push.PushManager;

/**
 * Entry point of the push SDK: the shared instance and the application context.
 */
public class UAirship {

    private static UAirship shared;

    private final AirshipChannel channel = new AirshipChannel();
    private final NamedUser namedUser = new NamedUser();
    private final PushManager pushManager = new PushManager(channel);

    private UAirship() {
    }

    /**
     * The shared instance, made on first use.
     */
    @NonNull
    public static synchronized UAirship O() {
        if (shared == null) {
            shared = new UAirship();
        }
        return shared;
    }

    /**
     * The application context of the running app.
     *
     * @throws IllegalStateException when no application is running yet.
     */
    @NonNull
    public static Context getApplicationContext() {
        try {
            // The SDK starts itself with the app; the running Application is the process's.
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
            if (application instanceof Application) {
                return ((Application) application).getApplicationContext();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The application context is not available", e);
        }
        throw new IllegalStateException("The application has not started yet");
    }

    /**
     * The application context; same as {@link #getApplicationContext()}.
     */
    @NonNull
    public static Context l() {
        return getApplicationContext();
    }

    /**
     * The named user of this device.
     */
    @NonNull
    public NamedUser n() {
        return namedUser;
    }

    /**
     * This device's push channel.
     */
    @NonNull
    public AirshipChannel A() {
        return channel;
    }

    /**
     * The push manager.
     */
    @NonNull
    public PushManager v() {
        return pushManager;
    }
}
