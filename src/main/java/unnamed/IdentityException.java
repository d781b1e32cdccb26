/*
 * Carries the mismatch description as its message, so the mismatch can be logged with a stack
 * trace.
 */
package unnamed;

/**
 * Reported (not thrown) when a stored identity does not match its chip.
 */
public final class IdentityException extends Exception {
    public IdentityException(String message) {
        super(message);
    }
}
