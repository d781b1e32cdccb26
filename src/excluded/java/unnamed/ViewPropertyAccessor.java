/*
 * Reads and writes one of three view accessibility properties, chosen by variant: 0 is
 * screen-reader focusability, 1 is the pane title, and any other value is the heading flag.
 * getValue, setValue and valuesDiffer all switch on the same variant, so one instance always
 * reads, writes and compares the same property through ViewCompatHelper.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

public final class ViewPropertyAccessor extends ViewPropertyBase {
    public final int variant;

    public ViewPropertyAccessor(int tagKey, Class type, int contentChangeType, int frameworkMinimumSdk, int variant) {
        // The superclass is built with 0, and the inherited tagKey, type, contentChangeType and
        // frameworkMinimumSdk fields are then assigned here.
        super(0);
        this.variant = variant;
        this.tagKey = tagKey;
        this.type = type;
        this.contentChangeType = contentChangeType;
        this.frameworkMinimumSdk = frameworkMinimumSdk;
    }

    @Override
    public final Object getValue(View view) {
        switch (this.variant) {
            case 0:
                return ViewCompatHelper.isScreenReaderFocusable(view);
            case 1:
                return ViewCompatHelper.getAccessibilityPaneTitle(view);
            default:
                return ViewCompatHelper.isAccessibilityHeading(view);
        }
    }

    @Override
    public final void setValue(View view, Object obj) {
        switch (this.variant) {
            case 0:
                // A value that is not a Boolean fails this cast with ClassCastException; variant 1
                // likewise needs a CharSequence.
                ViewCompatHelper.setScreenReaderFocusable(view, (Boolean) obj);
                return;
            case 1:
                ViewCompatHelper.setAccessibilityPaneTitle(view, (CharSequence) obj);
                return;
            default:
                ViewCompatHelper.setAccessibilityHeading(view, (Boolean) obj);
                return;
        }
    }

    @Override
    public final boolean valuesDiffer(Object obj, Object obj2) {
        switch (this.variant) {
            case 0: {
                // A null value counts as false.
                Boolean first = (Boolean) obj;
                Boolean second = (Boolean) obj2;
                boolean firstValue = first != null && first.booleanValue();
                boolean secondValue = second != null && second.booleanValue();
                return firstValue != secondValue;
            }
            case 1:
                // TextUtils.equals treats two nulls as equal and otherwise compares contents, so
                // null and an empty title count as different.
                return !TextUtils.equals((CharSequence) obj, (CharSequence) obj2);
            default: {
                // This follows the same null-as-false rule as variant 0: null against FALSE
                // reports no difference, while null against TRUE reports one.
                Boolean first = (Boolean) obj;
                Boolean second = (Boolean) obj2;
                boolean firstValue = first != null && first.booleanValue();
                boolean secondValue = second != null && second.booleanValue();
                return firstValue != secondValue;
            }
        }
    }
}
