package com.linecorp.linecast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linecast.Screens;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.ServerSocket;

/** Job 1, its error path: without an answer from the API server, the launch screen offers a retry. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityOfflineTest {

    @Test
    @Config(application = UnreachableApiApp.class)
    public void unreachableServerShowsTheRetryScreen() {
        Activity top = Screens.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertEquals(LaunchActivity.class, top.getClass());
        assertNotNull(top.findViewById(R.id.retry_button));
    }

    /** The app with its API host set to a port of this machine where nothing listens. */
    public static class UnreachableApiApp extends TestLineCastApp {
        @Override
        protected String apiHost() {
            try (ServerSocket socket = new ServerSocket(0)) {
                return "http://127.0.0.1:" + socket.getLocalPort() + "/";
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
