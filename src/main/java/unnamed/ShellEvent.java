/*
 * BridgeEvent subtype that passes the raw json straight to its base.
 */
package unnamed;

/** A shell message that the activity handles. */
public class ShellEvent extends BridgeEvent {
    public ShellEvent(Object json) {
        super(json);
    }
}
