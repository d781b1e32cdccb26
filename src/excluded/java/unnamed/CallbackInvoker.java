/*
 * Runs one of three callbacks, chosen by a kind code fixed at construction, on a single stored
 * target. Kind 0 passes the cause to an ErrorCallback, kind 1 unlocks a MutexLock, and any other
 * kind releases a SemaphoreLock. Every call returns UnitValue.INSTANCE.
 */
package unnamed;

public final class CallbackInvoker implements Invokable {
    /**
     * Picks the branch in invoke. Only 0 and 1 have their own branches; every other value falls to
     * the semaphore branch.
     */
    public final int kind;
    /**
     * Its type must match kind: an ErrorCallback for 0, a MutexLock for 1, and a SemaphoreLock
     * otherwise, or the cast in invoke throws ClassCastException.
     */
    public final Object target;

    /**
     * Fixes kind at 1 so invoke unlocks the given mutex. The selector argument is not stored.
     */
    public CallbackInvoker(MutexLock mutex, ForwardingSelector forwardingSelector) {
        kind = 1;
        target = mutex;
    }

    @Override
    public final Object invoke(Object cause, Object value, Object executionContext) {
        switch (kind) {
            case 0:
                ErrorCallback callback = (ErrorCallback) target;
                Throwable th = (Throwable) cause;
                ExecutionContext context0 = (ExecutionContext) executionContext;
                callback.invoke(th);
                break;
            case 1:
                MutexLock mutex = (MutexLock) target;
                Throwable th2 = (Throwable) cause;
                UnitValue unit = (UnitValue) value;
                ExecutionContext context = (ExecutionContext) executionContext;
                // Clears the mutex's owner through the static owner accessor before unlock is
                // called with a null owner.
                MutexLock.owner.set(mutex, null);
                mutex.unlock(null);
                break;
            default:
                SemaphoreLock semaphore = (SemaphoreLock) target;
                Throwable th3 = (Throwable) cause;
                UnitValue unit2 = (UnitValue) value;
                ExecutionContext context2 = (ExecutionContext) executionContext;
                semaphore.release();
                break;
        }
        return UnitValue.INSTANCE;
    }

    public CallbackInvoker(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
