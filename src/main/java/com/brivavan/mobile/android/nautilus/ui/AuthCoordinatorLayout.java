/*
 * A CoordinatorLayout that exposes its vertical translation as a fraction of its own height,
 * offset by its top padding.
 */
package com.brivavan.mobile.android.nautilus.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class AuthCoordinatorLayout extends CoordinatorLayout {
    public int cachedPaddingTop = -1;

    public AuthCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The padding is read once. A value of -1 means not yet read, and padding changes made after
     * the first read are ignored.
     */
    private int getAdjustment() {
        if (this.cachedPaddingTop < 0) {
            try {
                this.cachedPaddingTop = this.getPaddingTop();
            }
            catch(Throwable e) {
                this.cachedPaddingTop = 0;
            }
        }
        return this.cachedPaddingTop;
    }

    public float getYFraction() {
        int height = this.getHeight();
        // The padding that setYFraction adds is taken off, so a fraction set is read back unchanged.
        return height > 0 ? (this.getTranslationY() - getAdjustment()) / (float)height : 0F;
    }

    public void setYFraction(float fraction) {
        int height = this.getHeight();
        // Example: height 1000, padding 24 and fraction 0.5 give a translation of 524. Before
        // layout the height is 0, and the view is moved 9999 pixels up.
        float newY = (height > 0 ? (float)height * fraction + getAdjustment() : -9999F);
        this.setTranslationY(newY);
    }
}
