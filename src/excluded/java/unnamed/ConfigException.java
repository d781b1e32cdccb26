/*
 * Checked exception with a message; its error code is handed to sx0.k.
 */
package unnamed;

public final class ConfigException extends Exception {
    public ConfigException(String message, ErrorCode errorCode) {
        super(message);
        sx0.k(errorCode);
    }
}
