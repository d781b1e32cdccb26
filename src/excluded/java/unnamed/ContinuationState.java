/*
 * Keeps a suspended call's state, result and label; resuming stores the result and re-enters the
 * owner's execute with this object.
 */
package unnamed;

public final class ContinuationState extends BaseContinuation2 {
    public SuspendState savedState;
    public Object result;
    public int label;
    public final SuspendRunner owner;

    public ContinuationState(SuspendRunner owner, BaseContinuation2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;

        // Sets only the sign bit, keeping the low bits of label.
        this.label = this.label | Integer.MIN_VALUE;
        return this.owner.execute(null, this);
    }
}
