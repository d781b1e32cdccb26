/*
 * Wraps a given IBinder as an IInterface, and asBinder returns that same binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderHolder implements ServiceInterface, IInterface {
   public final IBinder binder;

   public BinderHolder(IBinder binder) {
      this.binder = binder;
   }

   @Override
   public final IBinder asBinder() {
      return this.binder;
   }
}
