/*
 * Looks up the installing package through PackageManager, using the call that matches the device's
 * Android version, and can map the result to a store name.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.os.Build;

import com.brivavan.mobile.android.nautilus.NautilusApp;

/**
 * Who installed the app.
 */
public final class InstallerInfo {
    private InstallerInfo() {
    }

    /**
     * With forStore false: the installer's package name (null when unknown, for example when
     * side-loaded). With forStore true: the store the feedback:store messages can use, "google-play"
     * when Google Play installed the app, else null.
     */
    public static String getInstaller(boolean forStore) {
        String installer = null;
        try {
            NautilusApp app = NautilusApp.instance;
            PackageManager pm = app.getPackageManager();
            // getInstallSourceInfo exists from API 30; older versions have only
            // getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = pm.getInstallSourceInfo(app.getPackageName()).getInstallingPackageName();
            } else {
                installer = pm.getInstallerPackageName(app.getPackageName());
            }
        } catch (Throwable e) {
            // Any lookup failure is logged and treated as an unknown installer, which is null.
            Logger.warn(3025, e, "installer unknown");
        }
        if (!forStore) return installer;
        return "com.android.vending".equals(installer) ? "google-play" : null;
    }
}
