/*
 * A continuation frame: resume stores the value in result, marks state and calls owner.invoke with
 * a null first argument and this frame.
 */
package unnamed;

public final class ResumableCall extends BaseContinuation2 {

    public final ContinuationOwner owner;

    public int state;
    public ContinuationCaller caller;
    public Object result;

    public ResumableCall(ContinuationOwner owner, oy completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object resume(Object value) {
        this.result = value;

        // Sets the sign bit of state and leaves the low 31 bits as they were.
        this.state |= Integer.MIN_VALUE;

        return this.owner.invoke(null, this);
    }
}
