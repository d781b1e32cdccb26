/*
 * Continuation frame for a suspended collect. invokeSuspend stores the result, sets the sign bit
 * of stateBits and re-enters SuspendHelpers.resumeCollect with this frame.
 */
package unnamed;

public final class SuspendingContinuation extends ContinuationFrame {

  public Object result;
  public FlowStep step;
  public int stateBits;
  public FlowSource parentFlow;

  @Override
  public final Object invokeSuspend(final Object result) {
    this.result = result;
    // flags the frame as resumed
    this.stateBits |= Integer.MIN_VALUE;
    return SuspendHelpers.resumeCollect(null, this);
  }

  public SuspendingContinuation(ContinuationCallback completion) {
    super(completion);
  }
}
