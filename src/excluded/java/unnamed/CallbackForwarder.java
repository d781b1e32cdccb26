/*
 * Consumes a StatusResult and routes it by kind. Kind 0 completes a single SuspendState2 waiter.
 * Any other kind delivers the result to every callback pending in CallbackRegistry under the
 * string payload key.
 */
package unnamed;

import java.util.ArrayList;

public final class CallbackForwarder implements ObjectConsumer {
    public final Object payload;
    public final int kind;

    public CallbackForwarder(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void accept(Object value) {
        switch(this.kind) {
            case 0: {
                StatusResult result = (StatusResult)value;
                // A null result is replaced with StatusResult(-3), so the waiter is always
                // completed with a non-null value.
                StatusResult delivered = result == null ? new StatusResult(-3) : result;
                ((SuspendState2)this.payload).complete(delivered);
                return;
            }
            default: {
                StatusResult result = (StatusResult)value;
                ArrayList callbacks;
                int i;
                // The list is removed under the lock, so a later result for the same key finds
                // nothing and returns. The callbacks then run outside the lock.
                synchronized(CallbackRegistry.lock) {
                    KeyedMap pending = CallbackRegistry.pending;
                    callbacks = (ArrayList)pending.get(((String)this.payload));
                    if(callbacks == null) {
                        return;
                    }

                    pending.remove(((String)this.payload));
                    i = 0;
                }

                for(; i < callbacks.size(); i++) {
                    ((ObjectConsumer)callbacks.get(i)).accept(result);
                }

                return;
            }
        }
    }
}
