/*
 * Holds the package name of one caller that is allowed to browse the media library.
 */
package unnamed;

/** A package allowed to browse the media library, listed under its signing certificate. */
public final class KnownCaller {
    public final String packageName;

    public KnownCaller(String packageName) {
        this.packageName = packageName;
    }
}
