/*
 * Asks the package manager for every activity that handles a market details link and returns the
 * one owned by the Play Store package.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/** Finds the Play Store's activity for market:// links (feedback:store:review). */
public final class StoreResolver {
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /** The Play Store activity that opens market://details links, or null when it is not installed. */
    public static ResolveInfo findPlayStore(PackageManager packageManager) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details"));
        // Flags 0 returns all matching activities, not only default ones; on newer platform levels
        // the result also depends on the app's declared package visibility.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : activities) {
            if (info.activityInfo != null && PLAY_STORE_PACKAGE.equals(info.activityInfo.applicationInfo.packageName)) {
                return info;
            }
        }
        return null;
    }
}
