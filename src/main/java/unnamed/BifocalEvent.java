package unnamed;

/** A message for the bifocal (reader) page. */
public class BifocalEvent extends BridgeEvent {
    public BifocalEvent(Object json) {
        super(json);
    }
}
