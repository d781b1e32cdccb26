/*
 * Holds a log tag from WorkLog and a 3600000 value, one hour in milliseconds.
 */
package unnamed;

public abstract class WorkConstants {
    public static final String TAG;
    public static final long TIMEOUT_MS;

    static {
        TAG = WorkLog.tag("UnfinishedWorkListener");
        TIMEOUT_MS = 3600000L;
    }
}
