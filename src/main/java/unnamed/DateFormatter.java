/*
 * Turns certificate dates into display text for the SSL error dialog, asking for a new formatter
 * on each call so the current default locale applies.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats certificate dates for the SSL error dialog.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /** The date in the default locale's medium style, or "" for null. */
    public static String format(Date date) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }
}
