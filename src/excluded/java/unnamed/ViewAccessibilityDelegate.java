/*
 * One delegate class serves four kinds of widget, chosen by an integer type fixed at construction.
 * Type 0 targets a CheckableImageButton, type 1 a MaterialButtonToggleGroup, type 2 an instance of
 * l, and any other value a NavigationMenuItemView. Each node case first lets the base delegate
 * fill the node. It then adds checkable or checked flags, a position index among the group's
 * buttons, or a labelled click action, all taken from the target. That target is cast to the class
 * its type expects.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.l;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;
import com.brivavan.mobile.android.sora.R;

public final class ViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * Must be an instance of the class its type expects, or the casts below throw
     * ClassCastException when accessibility data is built.
     */
    public final Object target;
    /**
     * Values other than 0, 1 and 2 fall to the NavigationMenuItemView case in the node method, and
     * every value but 0 gets only base behaviour in c.
     */
    public final int type;

    public ViewAccessibilityDelegate(int type, Object target) {
        super();
        this.type = type;
        this.target = target;
    }

    @Override // AccessibilityDelegateCompat
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        int i;
        String string;
        switch (type) {
            // After the base fill, the node's checkable and checked flags are copied from the
            // button's j and i fields.
            case 0:
                a.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat.a);
                CheckableImageButton checkableImageButton = (CheckableImageButton) target;
                AccessibilityNodeInfo accessibilityNodeInfo = accessibilityNodeInfoCompat.a;
                accessibilityNodeInfo.setCheckable(checkableImageButton.j);
                accessibilityNodeInfo.setChecked(checkableImageButton.i);
                return;
            case 1:
                a.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat.a);
                MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) target;
                int toggleGroupValue = MaterialButtonToggleGroup.v;
                // Stays -1 when the view is not a MaterialButton or is not found among the group's
                // children.
                i = -1;
                if (view instanceof MaterialButton) {
                    // Position of the view among the visible buttons of the group
                    int visibleIndex = 0;
                    for (int childIndex = 0; childIndex < materialButtonToggleGroup.getChildCount(); childIndex++) {
                        if (materialButtonToggleGroup.getChildAt(childIndex) == view) {
                            i = visibleIndex;
                            break;
                        }
                        // Gone children and non-button children are not counted, so the
                        // children [button, gone button, view] give index 1.
                        if ((materialButtonToggleGroup.getChildAt(childIndex) instanceof MaterialButton) && materialButtonToggleGroup.getChildAt(childIndex).getVisibility() != View.GONE) {
                            visibleIndex++;
                        }
                    }
                }
                // This cast does not depend on the instanceof check above, so the view must be a
                // MaterialButton. The index i, or -1, is passed to the info built here together
                // with the button's t field.
                accessibilityNodeInfoCompat.j(AccessibilityRangeInfoCompat.create(((MaterialButton) view).t, 0, 1, i, 1));
                return;
            // The click action's label is picked from one of two string resources, depending on
            // whether m0 is visible.
            case 2:
                a.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat.a);
                l calendar = (l) target;
                // The label changes with m0's visibility.
                if (calendar.m0.getVisibility() == View.VISIBLE) {
                    string = calendar.p(R.string.mtrl_picker_toggle_to_year_selection);
                } else {
                    string = calendar.p(R.string.mtrl_picker_toggle_to_day_selection);
                }
                // The click action gets a spoken label here.
                accessibilityNodeInfoCompat.b(new AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK, string));
                return;
            // Here the node is taken before the base call fills it, and checkability is then set
            // from the item's C field. The checked state is not set for this type.
            default:
                AccessibilityNodeInfo accessibilityNodeInfo2 = accessibilityNodeInfoCompat.a;
                a.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo2);
                accessibilityNodeInfo2.setCheckable(((NavigationMenuItemView) target).C);
                return;
        }
    }

    @Override // AccessibilityDelegateCompat
    public void c(View view, AccessibilityEvent accessibilityEvent) {
        switch (type) {
            case 0:
                super.c(view, accessibilityEvent);
                accessibilityEvent.setChecked(((CheckableImageButton) target).i);
                return;
            default:
                super.c(view, accessibilityEvent);
                return;
        }
    }
}
