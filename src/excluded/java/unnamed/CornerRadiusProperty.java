/*
 * Exposes a MaterialButton's corner radius as a float property of a PropertyTarget, passing reads
 * and writes to static MaterialButton methods; a target of any other type fails the cast.
 */
package unnamed;

import com.google.android.material.button.MaterialButton;

public final class CornerRadiusProperty extends Assertions {

    @Override
    public final float getCornerRadius(PropertyTarget object) {
        return MaterialButton.b((MaterialButton) object);
    }

    @Override
    public final void setCornerRadius(PropertyTarget object, float value) {
        MaterialButton.c((MaterialButton) object, value);
    }
}
