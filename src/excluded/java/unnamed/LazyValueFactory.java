/*
 * Builds one of several values, chosen by the kind fixed at construction: system dimension sizes,
 * a single-thread executor wrapper, a MetadataProvider, a media3 builder class loaded by
 * reflection, or a random token. Every get call builds a fresh value, so any caching is up to the
 * caller. Kinds outside 0 to 5 throw IllegalStateException.
 */
package unnamed;

import android.content.res.Resources;
import android.util.Base64;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class LazyValueFactory implements Supplier {
    public final int kind;

    public LazyValueFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            default: {
                throw new IllegalStateException();
            }
            case 1: {
                Resources r = Resources.getSystem();
                int size = 0;
                try {
                    // When the platform lacks this dimension, the catch uses 48 dp converted to
                    // pixels; at density 2.0 that gives 96.
                    size = r.getDimensionPixelSize(r.getIdentifier("notification_right_icon_size", "dimen", "android"));
                } catch (Resources.NotFoundException e) {
                    float density = r.getDisplayMetrics().density;
                    size = (int) (density * 48.0f);
                }
                return Integer.valueOf(size);
            }
            case 4: {
                Resources r = Resources.getSystem();
                // Screen width is the default, kept when the platform has no
                // config_mediaMetadataBitmapMaxSize.
                int maxWidth = r.getDisplayMetrics().widthPixels;

                try {
                    maxWidth = r.getDimensionPixelSize(r.getIdentifier("config_mediaMetadataBitmapMaxSize", "dimen", "android"));
                } catch (Resources.NotFoundException e) {
                }
                return Integer.valueOf(maxWidth);
            }
            case 3: {
                return new MetadataProvider();
            }
            case 0: {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                ExecutorWrapper wrapper;
                // An existing wrapper is kept as it is; the scheduled wrapper is chosen only when
                // the executor also supports scheduling.
                if (executor instanceof ExecutorWrapper) {
                    wrapper = (ExecutorWrapper) executor;
                } else {
                    if (executor instanceof ScheduledExecutorService) {
                        wrapper = new ScheduledExecutorWrapper((ScheduledExecutorService) executor);
                    } else {
                        wrapper = new ExecutorWrapper(executor);
                    }
                }

                return wrapper;
            }
            case 5: {
                try {
                    String name = "androidx.media3.effect.DefaultVideoFrameProcessor$Factory$Builder";
                    // Any lookup failure, such as the class being absent at runtime, surfaces as
                    // an IllegalStateException wrapping the cause.
                    Class<?> processorBuilderClass = Class.forName(name);

                    return processorBuilderClass;
                } catch (Exception e) {
                    throw new IllegalStateException((Throwable) e);
                }
            }
            case 2: {
                byte[] bytes = new byte[12];
                SecureRandomProvider.random.nextBytes(bytes);
                // Flags 10 combine URL_SAFE and NO_WRAP; 12 bytes encode to exactly 16 characters
                // with no padding, since 12 is a multiple of 3.
                return Base64.encodeToString(bytes, 10);
            }
        }
    }
}
