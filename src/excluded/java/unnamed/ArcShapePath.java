/*
 * Appends an elliptical arc, bounded by a fixed rectangle with adjustable start and sweep angles,
 * to a path that lives in a transformed space. The path is first mapped back through the inverse
 * of the given matrix. The arc is then added in local coordinates, and the path is mapped forward
 * again.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public final class ArcShapePath extends PathOperation {
    public static final RectF TEMP_RECT = new RectF();
    public float sweepAngle;
    public final float left;
    public final float bottom;
    public final float right;
    public final float top;
    public float startAngle;

    public ArcShapePath(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final void addToPath(Matrix matrix, Path path) {
        Matrix matrix2 = this.tempMatrix;
        matrix.invert(matrix2);
        path.transform(matrix2);
        RectF rectF = TEMP_RECT;
        rectF.set(this.left, this.top, this.right, this.bottom);
        // With forceMoveTo set to false, the arc joins the path's current point with a line
        // instead of starting a new contour.
        path.arcTo(rectF, this.startAngle, this.sweepAngle, false);
        path.transform(matrix);
    }
}
