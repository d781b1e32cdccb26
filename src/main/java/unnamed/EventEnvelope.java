/*
 * Gives nav messages their own type, so EventBus subscribers receive them apart from other shell
 * events.
 */
package unnamed;

/** A navigation or share message that the activity handles. */
public class EventEnvelope extends BridgeEvent {
    public EventEnvelope(Object json) {
        super(json);
    }
}
