/*
 * Sends each log call both to logcat under one tag and to a shared in-memory buffer of the most
 * recent 500 lines. length and contents read that buffer, and sendByEmail attaches it to an
 * outgoing mail. Every buffered line starts with a level letter (I, W, E, F or R) and a bracketed
 * code.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.util.ArrayDeque;

/**
 * The app's diagnostics log: every entry goes to logcat and into a bounded in-memory log that the
 * diagnostics bridge can send by email. Codes identify the call site.
 */
public final class Logger {
    private static final String TAG = "Nautilus";
    private static final int MAX_LINES = 500;
    /**
     * Guarded by the class lock through the synchronized methods; the oldest line is at the head.
     */
    private static final ArrayDeque<String> lines = new ArrayDeque<>();

    private Logger() {
    }

    private static synchronized void append(String level, Object code, String message, Throwable t) {
        // Example: warn(6021, null, "x") buffers "W [6021] x". A throwable adds its stack trace,
        // over several lines, after a space.
        String line = level + " [" + code + "] " + (message != null ? message : "")
                + (t != null ? " " + Log.getStackTraceString(t) : "");
        // The oldest line is dropped first, so the buffer never holds more than MAX_LINES; the
        // 501st entry evicts the first.
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(line);
    }

    public static void log(int code, Throwable t, String message) {
        Log.i(TAG, "[" + code + "] " + message, t);
        append("I", code, message, t);
    }

    public static void log(String message, Throwable t) {
        Log.i(TAG, String.valueOf(message), t);
        // An empty code gives a line that starts with "I [] ".
        append("I", "", message, t);
    }

    public static void warn(int code, Throwable t, String message) {
        Log.w(TAG, "[" + code + "] " + message, t);
        append("W", code, message, t);
    }

    public static void warn(String message, Throwable t) {
        Log.w(TAG, String.valueOf(message), t);
        append("W", "", message, t);
    }

    public static void error(int code, Throwable t) {
        Log.e(TAG, "[" + code + "]", t);
        append("E", code, null, t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(TAG, String.valueOf(tag), t);
        append("E", tag, null, t);
    }

    /** An exception the app could not handle (an uncaught one, or a failure of a whole component). */
    public static void logException(Integer severity, Throwable t) {
        Log.e(TAG, "[exception " + severity + "]", t);
        // Buffered with level F and the severity in the code slot, for example "F [2]" for
        // severity 2.
        append("F", severity, null, t);
    }

    /** A non-fatal fault worth reporting, keyed by what was being handled. */
    public static void report(String key, Throwable t) {
        Log.e(TAG, "[report] " + key, t);
        // Level R, with the key as the message, gives "R [report] key" followed by the trace.
        append("R", "report", key, t);
    }

    public static void logSslError(String url, String type, String issuedTo, String issuedBy, String date, String validBefore) {
        warn(6021, null, "SSL error " + type + " at " + url + ", issued to " + issuedTo + " by " + issuedBy
                + ", " + date + ", valid before " + validBefore);
    }

    public static synchronized int length() {
        return lines.size();
    }

    public static synchronized String contents() {
        // Lines are joined by newlines, oldest first; the result is empty when nothing has been
        // logged.
        return String.join("\n", lines);
    }

    /** Opens the mail app with the log as the message text, after the given body. */
    public static void sendByEmail(String to, String subject, String body) {
        // The message/rfc822 type asks for mail apps, and the log follows the given body after a
        // blank line.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{to})
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body + "\n\n" + contents());
        // The chooser is started from NautilusApp.instance rather than from an activity, which
        // needs FLAG_ACTIVITY_NEW_TASK.
        Intent chooser = Intent.createChooser(send, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NautilusApp.instance.startActivity(chooser);
    }
}
