/*
 * Static reads of device state through NautilusApp.instance, so that instance must be set before
 * any method is called. Each call asks the system anew and keeps no cache. When a system service
 * is missing, the answer falls back to the permissive one: normal power mode and background
 * activity allowed.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.util.ArrayList;

/**
 * Read-only device state for the platform traits and the logs.
 */
public final class DeviceState {
    private DeviceState() {
    }

    /**
     * A key of the current display configuration (size, density, orientation, UI mode): when it
     * differs after a stop, the screen areas must be sent again.
     */
    public static String getSessionId() {
        Configuration c = NautilusApp.instance.getResources().getConfiguration();
        // Example: a portrait phone of 411x891 dp at 420 dpi in light mode gives
        // "411x891@420/1/17"; rotating it changes the width, height and orientation parts, and
        // with them the key.
        return c.screenWidthDp + "x" + c.screenHeightDp + "@" + c.densityDpi + "/" + c.orientation + "/" + c.uiMode;
    }

    /** The ids of the enabled accessibility services (Settings.Secure), empty when none. */
    public static ArrayList<String> enabledAccessibilityServices() {
        ArrayList<String> services = new ArrayList<>();
        String enabled = Settings.Secure.getString(NautilusApp.instance.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (!TextUtils.isEmpty(enabled)) {
            // The setting is a colon-separated list of component names; empty pieces from doubled
            // or trailing colons are dropped.
            for (String service : enabled.split(":")) {
                if (!service.isEmpty()) services.add(service);
            }
        }
        return services;
    }

    /** "powerSave" while battery saver is on, else "normal". */
    public static String powerMode() {
        PowerManager pm = (PowerManager) NautilusApp.instance.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode() ? "powerSave" : "normal";
    }

    /** False when the user restricted the app's background activity (API 28+). */
    public static boolean backgroundActivity() {
        // Before API 28 there is no restriction to read, so background activity counts as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return true;
        ActivityManager am = (ActivityManager) NautilusApp.instance.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null || !am.isBackgroundRestricted();
    }

    /** The background settings that decide whether audio keeps playing, as log text. */
    public static String getBackgroundSetting() {
        NautilusApp app = NautilusApp.instance;
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations is true when the app is exempt, which the log text
        // reports as battery optimization off.
        boolean unoptimized = pm != null && pm.isIgnoringBatteryOptimizations(app.getPackageName());
        return "background activity " + (backgroundActivity() ? "allowed" : "restricted")
                + ", battery optimization " + (unoptimized ? "off" : "on");
    }
}
