/*
 * Thin wrapper over the platform waveform factory that fixes the pattern to play once.
 */
package unnamed;

import android.os.VibrationEffect;

/**
 * Builds vibration effects (API 26+).
 */
public final class VibrationUtil {
    private VibrationUtil() {
    }

    /** A waveform played once: a leading wait, then alternating on and off durations. */
    public static VibrationEffect createWaveform(long[] pattern) {
        // A repeat index of -1 means the pattern does not loop.
        return VibrationEffect.createWaveform(pattern, -1);
    }
}
