/*
 * Carries the resume state for SuspendTarget.call: invokeSuspend records the value it is resumed
 * with in result, flags label, and re-enters call on owner, passing itself so call can read both
 * fields.
 */
package unnamed;

// Continuation that resumes a suspended call of its owner.
public final class SuspendTargetContinuation extends BaseContinuation2 {

  public Object result;
  public int label;
  public final SuspendTarget owner;

  public SuspendTargetContinuation(SuspendTarget owner, BaseContinuation2 continuation) {
    super(continuation);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    // Sets the sign bit of label and keeps its lower bits.
    this.label |= Integer.MIN_VALUE;
    // The first argument is always null here.
    return this.owner.call(null, this);
  }
}
