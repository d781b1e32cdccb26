/*
 * Resumes a suspended call on its owner: resumeWith stores the incoming result, sets the sign bit
 * of flags, and re-enters SuspendOwner.invokeSuspending with this wrapper as continuation.
 */
package unnamed;

public final class ContinuationWrapper extends BaseContinuation2 {
    public final SuspendOwner owner;
    public int flags;
    public Object pendingState;
    public Object result;

    public ContinuationWrapper(SuspendOwner owner, BaseContinuation2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object resumeWith(Object result) {
        this.result = result;
        // The sign bit marks a resumed call.
        this.flags |= 0x80000000;
        // Whatever invokeSuspending returns is returned as this resume's result.
        return SuspendOwner.invokeSuspending(this.owner, null, this);
    }
}
