/*
 * Stateless static helpers that join text and map the visible-surface number to a mode index.
 */
package unnamed;

/**
 * Small text and state helpers of the shell.
 */
public final class FormattingUtil {
    private FormattingUtil() {
    }

    /** a + separator + b; a null or empty part is left out together with the separator. */
    public static String join(Object a, String separator, Object b) {
        // Example: join("a", " - ", "b") gives "a - b", join(null, " - ", "b") gives "b", and two
        // empty parts give "".
        String first = a == null ? "" : String.valueOf(a);
        String second = b == null ? "" : String.valueOf(b);
        if (first.isEmpty()) return second;
        if (second.isEmpty()) return first;
        return first + separator + second;
    }

    /**
     * The visible surface as PlatformBridge.visibleSurface holds it (1 auth, 2 bifocal, 3 client) as
     * a zero-based mode (0, 1, 2); -1 for any other value.
     */
    public static int getModeState(int surface) {
        // Example: surface 2 (bifocal) gives 1, while 0 or 4 give -1.
        return surface >= 1 && surface <= 3 ? surface - 1 : -1;
    }

    public static boolean matchesMode(int surface, int mode) {
        // Plain equality, so callers must pass both values in the same numbering.
        return surface == mode;
    }

    /** prefix + code + suffix, for example "other (" + 7 + ")". */
    public static String formatCode(int code, String prefix, String suffix) {
        return prefix + code + suffix;
    }
}
