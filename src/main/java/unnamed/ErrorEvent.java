/*
 * Carries a web client error as an exception, so it can go wherever a Throwable is expected,
 * together with its severity.
 */
package unnamed;

/**
 * An error the web client reported (diagnostics:client:error), recorded as a non-fatal; the message
 * is the client's error JSON.
 */
public final class ErrorEvent extends Exception {
    /** The severity the client error is recorded with. */
    public final int severity;

    public ErrorEvent(String errorJson, int severity) {
        super(errorJson);
        this.severity = severity;
    }
}
