/*
 * Progress marker that holds a percent in [0, 100], or -1 when unset. It writes the percent into a
 * Bundle with type 1 and compares markers by exact percent value.
 */
package unnamed;

import android.os.Bundle;

import java.util.Objects;

public final class PercentProgressMarker extends ProgressMarker {
  /**
   * The key string is "1".
   */
  public static final String KEY_PERCENT = Integer.toString(1, 36);

  public final float percent;

  /**
   * This constructor is the only way to get -1, because the checking constructor rejects -1 and
   * also NaN.
   */
  public PercentProgressMarker() {
    this.percent = -1.0f;
  }

  public PercentProgressMarker(float percent) {
    Assertions.checkWithMessage(
        "percent must be in the range of [0, 100]", percent >= 0.0f && percent <= 100.0f);
    this.percent = percent;
  }

  @Override
  public boolean isPercentSet() {
    return this.percent != -1.0f;
  }

  @Override
  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putInt(ProgressMarker.KEY_TYPE, 1);
    bundle.putFloat(KEY_PERCENT, percent);
    return bundle;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof PercentProgressMarker)) {
      return false;
    }
    PercentProgressMarker that = (PercentProgressMarker) obj;
    return this.percent == that.percent;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.percent);
  }
}
