/*
 * Holds the locals and label of a resumable call into SuspendCallHost.call. invokeSuspend stores
 * the resumed value, sets the sign bit of labelBits, and re-enters call with this continuation, so
 * the host can continue from the state saved here.
 */
package unnamed;

import java.io.Serializable;

/**
 * Continuation of a suspending call made through {@link SuspendCallHost}.
 */
public final class SuspendCallContinuation extends BaseContinuation2 {
  public Serializable serializedKey;
  public Payload decodedPayload;
  public PendingItem pendingEntry;
  public DataBuffer cachedBuffer;
  public Object resultValue;
  public Object suspendResult;
  public DataBuffer fallbackBuffer;
  public int labelBits;
  public boolean completed;
  public final SuspendCallHost owner;

  public SuspendCallContinuation(SuspendCallHost host, BaseContinuation2 completion) {
    super(completion);
    this.owner = host;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.suspendResult = obj;
    this.labelBits |= Integer.MIN_VALUE;
    // false and null fill call's other arguments; the host reads what it needs from this
    // continuation.
    return this.owner.call(false, null, this);
  }
}
