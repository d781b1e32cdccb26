package unnamed;

public final class SuspendContinuation extends BaseContinuation2 {
    public final ContinuationCaller owner;
    public int label;
    public Object result;
    public Object extra;
    public CoroutineContextHolder context;

    public SuspendContinuation(ContinuationCaller continuationCaller, ContinuationCallback continuationCallback) {
        super(continuationCallback);
        this.owner = continuationCaller;
    }

    /**
     * Stores the result, flags the call as resumed and re-enters the owner's suspending method.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this call as a resumption, while the lower bits keep the label the
        // owner continues from.
        label |= Integer.MIN_VALUE;
        return owner.resume(null, this);
    }
}
