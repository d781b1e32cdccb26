/*
 * Carries the cutoff size, network type, proxy headers and matched pattern of a suspected cut-off
 * download as fields beside the underlying cause.
 */
package unnamed;

/** A suspected proxy cutting audio downloads off, reported to Crashlytics as a non-fatal. */
public final class ProxyInterferenceException extends Exception {
    public final long cutoffBytes;
    public final String networkType;
    public final String proxyHeaders;
    public final String detectionPattern;

    public ProxyInterferenceException(long cutoffBytes, String networkType, String proxyHeaders, String detectionPattern, Throwable cause) {
        // The detection pattern doubles as the exception message, so it appears in the report's
        // title.
        super(detectionPattern, cause);
        this.cutoffBytes = cutoffBytes;
        this.networkType = networkType;
        this.proxyHeaders = proxyHeaders;
        this.detectionPattern = detectionPattern;
    }
}
