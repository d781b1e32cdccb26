/*
 * A continuation frame: resume stores the value in result, marks status and hands this frame to
 * owner.handle, returning its result.
 */
package unnamed;

public final class SuspendingFrame extends BaseContinuation2 {

    public final SuspendOwner owner;

    public int status;
    public Object result;
    public SuspendState2 pendingState;

    public SuspendingFrame(SuspendOwner owner, BaseContinuation2 parent) {
        super(parent);
        this.owner = owner;
    }

    @Override
    public final Object resume(Object value) {
        this.result = value;

        // Sets the sign bit of status and leaves the low 31 bits as they were.
        this.status |= Integer.MIN_VALUE;

        return this.owner.handle(this);
    }
}
