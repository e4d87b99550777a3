package com.selveno.presentation.activity.landingpage;

import android.content.Context;

import app.locator.ServiceLocator;
import network.ConnectivityService;

/**
 * Whether the device is online, for the landing pages.
 */
final class NetworkState {

    private NetworkState() {
    }

    /**
     * True when a network connection is available now.
     */
    static boolean isAvailable(Context context) {
        return ServiceLocator.get(ConnectivityService.class).isConnected(context);
    }
}
