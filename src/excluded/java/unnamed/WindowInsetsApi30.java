/*
 * Answers inset queries by converting an int type mask with InsetTypes.toPlatformMask, querying
 * the wrapped platform WindowInsets, and converting the result back with InsetValues.fromPlatform.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsApi30 extends WindowInsetsCompatBase
{
    public static final InsetsCompat CONSUMED;

    static {
        // Wraps the platform's WindowInsets.CONSUMED with a null first argument.
        CONSUMED = InsetsCompat.of(null, WindowInsets.CONSUMED);
    }

    public WindowInsetsApi30(final InsetsCompat compat, final WindowInsets windowInsets) {
        super(compat, windowInsets);
    }

    /**
     * Empty override, so setting a root view has no effect in this class.
     */
    @Override
    public final void setRootView(final View view) {
    }

    @Override
    public InsetValues getInsets(final int n) {
        return InsetValues.fromPlatform(this.platformInsets.getInsets(InsetTypes.toPlatformMask(n)));
    }

    @Override
    public InsetValues getInsetsIgnoringVisibility(final int n) {
        return InsetValues.fromPlatform(this.platformInsets.getInsetsIgnoringVisibility(InsetTypes.toPlatformMask(n)));
    }
}
