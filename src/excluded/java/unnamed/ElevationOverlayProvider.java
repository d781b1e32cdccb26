/*
 * Reads the theme's elevation-overlay settings once, when the object is built: whether overlays
 * are on, the overlay, accent and surface colours, and the display density. All of them are kept
 * in final fields.
 */
package unnamed;

import android.content.Context;

import com.brivavan.mobile.android.sora.R;

public final class ElevationOverlayProvider {
	/**
	 * Math.round of 5.1 returns the long 5, so ELEVATION_DP is 5.
	 */
	public static final int ELEVATION_DP = (int) Math.round(5.1000000000000005);
	public final int accentColor;
	public final boolean enabled;
	public final float density;
	public final int overlayColor;
	public final int surfaceColor;



	public ElevationOverlayProvider(final Context context) {
		// Each lookup passes its own default value: false for the flag and 0 for each colour.
		final boolean overlayEnabled = CommonUtils.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
		final int overlay = MilestoneUtils.resolveColor(context, R.attr.elevationOverlayColor, 0);
		final int accent = MilestoneUtils.resolveColor(context, R.attr.elevationOverlayAccentColor, 0);
		final int surface = MilestoneUtils.resolveColor(context, R.attr.colorSurface, 0);
		// Density is the number of pixels per dp, so 2.0 means one dp is drawn as two pixels.
		final float density = context.getResources().getDisplayMetrics().density;
		this.enabled = overlayEnabled;
		this.overlayColor = overlay;
		this.accentColor = accent;
		this.surfaceColor = surface;
		this.density = density;
	}
}
