/*
 * A ContextWrapper base built with no base context, plus a static check that reads a context's
 * resources and ResourcesSupport.level when those resources are not CompatResources.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

public abstract class BaseContextWrapper extends ContextWrapper {
    public static final Object sentinel = null;

    public static void ensureCompatResources(Context context) {
        if (!(context.getResources() instanceof CompatResources)) {
            context.getResources();
            int level = ResourcesSupport.level;
        }
    }

    protected BaseContextWrapper() {
        super(null);
    }
}
