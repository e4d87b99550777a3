/*
 * Points the app at a local port where nothing listens, so the splash's session check fails. The
 * test then checks that no next activity was started and that an error dialog shows a retry
 * button.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import java.net.ServerSocket;

import backend.TestBackend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start when the back end does not answer: the session check fails and offers a retry. */
@RunWith(RobolectricTestRunner.class)
public class StartWithoutBackendTest {

    @BeforeClass
    public static void pointAtClosedPort() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, and closing the socket at once leaves that port
        // free, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("app.backend.url", "http://127.0.0.1:" + port);
    }

    @AfterClass
    public static void clear() {
        // Cleared so that later test classes in the same JVM do not pick up this address.
        System.clearProperty("app.backend.url");
    }

    @Test
    public void failedSessionCheckOffersRetry() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, TestBackend.nextStarted(splash));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // button1 is the positive button of an Android alert dialog; its label must match the
        // session-error retry string.
        Button retry = dialog.findViewById(android.R.id.button1);
        assertEquals(splash.getString(resources.StringIds.sessionErrorRetry), retry.getText().toString());
    }
}
