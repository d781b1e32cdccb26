/*
 * Stores one corner radius for a CornerShapeDrawable in the slot of its radii array chosen by
 * index, and reads it back from the same slot. A write that changes the value first updates the
 * array, then refreshes the owning MaterialButton through the drawable's size listener, and
 * finally asks the drawable to redraw.
 */
package unnamed;

import com.google.android.material.button.MaterialButton;

public final class DrawableCornerRadiusProperty extends Assertions {
    public final int index;

    /**
     * The index selects one slot of the drawable's corner radii array and must be within its
     * bounds.
     */
    public DrawableCornerRadiusProperty(int index) {
        this.index = index;
    }

    @Override
    public final void setCornerRadius(ShapeTarget target, float f) {
        CornerShapeDrawable drawable = (CornerShapeDrawable) target;
        float[] fArr = drawable.cornerRadii;
        // With no radii array, setting is a no-op and reading returns 0.
        if (fArr != null) {
            int i = this.index;
            // An equal value returns early, so writing the same radius again triggers no button
            // update and no redraw.
            if (fArr[i] != f) {
                fArr[i] = f;
                MapTransformer mapTransformer = drawable.sizeListener;
                if (mapTransformer != null) {
                    // getRadius runs after the slot was overwritten, so the button value reflects
                    // the new radius.
                    float radius = drawable.getRadius();
                    MaterialButton materialButton = (MaterialButton) mapTransformer.target;
                    // The button value is the radius times 0.11, truncated. For example, radius 20
                    // gives 2.
                    int i2 = (int) (radius * 0.11f);
                    // Layout and redraw happen only when that whole number changes.
                    if (materialButton.C != i2) {
                        materialButton.C = i2;
                        materialButton.j();
                        materialButton.invalidate();
                    }
                }
                // This redraw happens on every real change, whether or not a size listener is set.
                drawable.invalidateSelf();
            }
        }
    }

    @Override
    public final float getCornerRadius(ShapeTarget target) {
        float f;
        // A null array reads as 0, matching the setter's no-op.
        float[] fArr = ((CornerShapeDrawable) target).cornerRadii;
        if (fArr != null) {
            f = fArr[this.index];
        } else {
            f = 0.0f;
        }
        return f;
    }
}
