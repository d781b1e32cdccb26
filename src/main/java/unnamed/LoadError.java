/*
 * Describes a failed load in a form that reports and logs can use; toString puts status, type and
 * reason on one line.
 */
package unnamed;

/**
 * A failed load of a page or of an openbook: the HTTP status (0 when there was none), the
 * exception type as text, and what was being loaded. Reported as "<prefix>:view:failure".
 */
public final class LoadError {
    public int statusCode;
    /** The exception's type name (or the WebView error code), null when there is none. */
    public String exception;
    public final String context;
    public final Throwable cause;

    public LoadError(int statusCode, String context, Throwable cause) {
        this.statusCode = statusCode;
        this.context = context;
        this.cause = cause;
        // Taken from the cause at construction; with a null cause it stays null, and toString
        // prints it as "null".
        this.exception = cause != null ? cause.getClass().getName() : null;
    }

    /** What was being loaded, followed by the cause's message when there is one. */
    public String reason() {
        String message = this.cause != null ? this.cause.getMessage() : null;
        // Example: context "openbook" with cause message "timeout" gives "openbook: timeout", no
        // message gives "openbook", and a null context gives "timeout".
        if (message == null || message.isEmpty()) return this.context;
        return this.context == null ? message : this.context + ": " + message;
    }

    @Override
    public String toString() {
        return "status " + this.statusCode + "; type " + this.exception + "; reason " + this.reason();
    }
}
