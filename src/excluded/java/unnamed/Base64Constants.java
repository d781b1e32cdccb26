/*
 * Holds field f of what a31.r returns for the standard Base64 alphabet, computed once at class
 * load.
 */
package unnamed;

public abstract class Base64Constants {
    public static final byte[] standardAlphabet;

    static {
        cn companion = cn.i;
        standardAlphabet = a31.r("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").f;
        a31.r("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
