/*
 * Loading this class runs NativeLibs.ensureLoaded through its static initializer; the class
 * declares no members.
 */
package unnamed;

public final class NativeLibraryLoader implements SourceInterface {

    static {
        NativeLibs.ensureLoaded();
    }
}
