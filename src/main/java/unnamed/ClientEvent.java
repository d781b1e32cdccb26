package unnamed;

/** A message for the client (main) page. */
public class ClientEvent extends BridgeEvent {
    public ClientEvent(Object json) {
        super(json);
    }
}
