/*
 * Formats a Date as ISO-8601 UTC text with second precision, or passes null through.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text for column e.dt, the form StoreHelper.readEntry parses back.
 */
public final class Utils {
    /** UTC in the form yyyy-MM-dd'T'HH:mm:ss'Z'; null gives null. */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; Locale.US
        // keeps the digits ASCII.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
