/*
 * Class initialization sets defaultFlags to 0, reads DefaultInterpolator.INSTANCE and builds a
 * Handler on the main looper with a MainHandlerCallback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

public abstract class MainHandlerHolder {

    public static final int defaultFlags;

    static {
        defaultFlags = 0;

        LinearInterpolator interpolator =
                DefaultInterpolator.INSTANCE;

        Looper mainLooper = Looper.getMainLooper();
        MainHandlerCallback callback =
                new MainHandlerCallback();

        Handler mainHandler = new Handler(mainLooper, callback);
    }
}
