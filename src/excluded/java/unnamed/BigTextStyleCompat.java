/*
 * Applies a big-text style carrying bigText to the platform Notification.Builder that an
 * EntryOwner holds.
 */
package unnamed;

import android.app.Notification;

public final class BigTextStyleCompat extends NotificationStyle {
    public CharSequence bigText;

    @Override
    public final void apply(EntryOwner entryOwner) {
        Notification.Builder builder = (Notification.Builder) entryOwner.platformBuilder;
        // Passing the builder to the constructor attaches the style to it, so no separate setStyle
        // call is needed.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
        bigTextStyle.setBigContentTitle(null);
        bigTextStyle.bigText(this.bigText);
    }

    @Override
    public final String getStyleClassName() {
        return "androidx.core.app.NotificationCompat$BigTextStyle";
    }
}
