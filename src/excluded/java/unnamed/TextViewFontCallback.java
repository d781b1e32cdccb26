/*
 * Applies a font loaded asynchronously to a text view that is held only weakly. On API 28 and
 * above, a requested weight and the italic bit are applied to the typeface first. If the shared
 * text state still has a font pending, the typeface is stored there and set on the view. The view
 * is set directly when detached, or through a posted runnable when attached.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class TextViewFontCallback extends Assertions {
    public final TextHelper textViewState;
    public final int weight;
    public final WeakReference viewRef;
    public final int style;

    public TextViewFontCallback(TextHelper textViewState, int weight, int style, WeakReference viewRef) {
        this.textViewState = textViewState;
        this.weight = weight;
        this.style = style;
        this.viewRef = viewRef;
    }

    @Override
    public final void onFontRetrievalFailed(int i) {
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        if (Build.VERSION.SDK_INT >= 28) {
            int i = this.weight;
            // A weight of -1 means none was requested, so the typeface is left unchanged.
            if (i != -1) {
                typeface = TypefaceHelper.create(typeface, i, (this.style & 2) != 0);
            }
        }
        TextHelper helper = this.textViewState;
        if (helper.fontPending) {
            helper.fontTypeface = typeface;
            TextView textView = (TextView) this.viewRef.get();
            // The view may already have been collected, in which case only the stored typeface is
            // updated.
            if (textView != null) {
                if (!textView.isAttachedToWindow()) {
                    textView.setTypeface(typeface, helper.style);
                } else {
                    textView.post(new TypefaceRunnable(textView, typeface, helper.style));
                }
            }
        }
    }
}
