/*
 * Differs from BridgeEvent only by its type and keeps the same json payload.
 */
package unnamed;

/** An audioproxy message for the media service. */
public class AudioProxyEvent extends BridgeEvent {
    public AudioProxyEvent(Object json) {
        super(json);
    }
}
