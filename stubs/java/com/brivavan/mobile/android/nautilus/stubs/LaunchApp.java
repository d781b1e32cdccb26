package com.brivavan.mobile.android.nautilus.stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Stand-in for the device that starts the app: runs {@link WebClientStandIn} under Robolectric.
 * Argument: the PNG file for the screenshot of the main screen.
 */
public final class LaunchApp {
    private LaunchApp() {
    }

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (args.length > 0) {
            System.setProperty("launch.png", args[0]);
        }
        Result result = new JUnitCore().run(WebClientStandIn.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
