/*
 * Builds the matrix that maps a view's local coordinates into those of an enclosing
 * CoordinatorLayout by walking up the parent chain. Two thread-local holders are also declared
 * here.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class CoordinatorViewUtils {
    public static final ThreadLocal tempMatrices = new ThreadLocal<>();
    public static final ThreadLocal tempRects = new ThreadLocal<>();

    /**
     * Recursing before translating means the ancestors' terms go in first, so each
     * pre-multiplication applies the view's own offset and transform to a point first. The matrix
     * is added to, not reset, so callers pass a cleared one.
     */
    public static void getDescendantMatrix(CoordinatorLayout coordinatorLayout, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if ((parent instanceof View) && parent != coordinatorLayout) {
            View parentView = (View) parent;
            getDescendantMatrix(coordinatorLayout, parentView, matrix);
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }
}
