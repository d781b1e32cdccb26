/*
 * Value type for a closed state with an optional cause, compared and hashed by that cause alone.
 */
package unnamed;

public final class ClosedError extends ConnectionState {
    public final Throwable cause;

    public ClosedError(Throwable th) {
        this.cause = th;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ClosedError) && ComponentBase.areEqual(this.cause, ((ClosedError) obj).cause);
    }

    @Override
    public final int hashCode() {
        Throwable th = this.cause;
        if (th == null) {
            // A null cause hashes to 0 instead of throwing.
            return 0;
        }
        return th.hashCode();
    }

    @Override
    public final String toString() {
        // String concatenation prints a null cause as Closed(null).
        return "Closed(" + this.cause + ")";
    }
}
