/*
 * Adapts a ResumableContinuation to the mutex waiter interfaces for a SuspendMutex owner. Context,
 * events, items and cancellation go straight to the delegate. The two start paths also clear the
 * mutex's owner field through ownerUpdater.
 */
package unnamed;

public final class ForwardingSelector implements DefaultPlayerUiController, SegmentWaiter {

  public final SuspendMutex owner;
  public final ResumableContinuation delegate;

  public ForwardingSelector(SuspendMutex owner, ResumableContinuation delegate) {
    this.owner = owner;
    this.delegate = delegate;
  }

  @Override
  public final CallContext getCallerContext() {
    return this.delegate.context;
  }

  @Override
  public final void handleEvent(QueueSegment event, int mediaSessionApi) {
    this.delegate.handleEvent(event, mediaSessionApi);
  }

  @Override
  public final void onItem(Object value) {
    this.delegate.onItem(value);
  }

  @Override
  public final void onStart(final Object value, final CancellationHandler onCancellation) {
    // The owner is cleared before the delegate resumes, and the unlock callback is wrapped in a
    // CallbackInvoker that is passed along with the resume.
    SuspendMutex.ownerUpdater.set(this.owner, null);
    MutexUnlockCallback unlockCallback = new MutexUnlockCallback(this.owner, this);
    this.delegate.resumeWithHandler(UnitValue.instance, this.delegate.resumeMode, new CallbackInvoker(0, unlockCallback));
  }

  @Override
  public final ResumeToken tryStart(Object value, final CancellationHandler onCancellation) {
    CallbackInvoker callbackInvoker = new CallbackInvoker(this.owner, this);
    final ResumeToken token = this.delegate.tryStart((UnitValue) value, callbackInvoker);
    // The owner is cleared only when the delegate accepted the start and returned a token.
    if (token != null) {
      SuspendMutex.ownerUpdater.set(this.owner, null);
    }
    return token;
  }

  @Override
  public final void onCancel(final Object value) {
    this.delegate.onCancel(value);
  }
}
