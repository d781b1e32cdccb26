package unnamed;

/** A message on the bus between the pages, the shell and the media service; json is its JSONObject. */
public class BridgeEvent {
    public final Object json;

    public BridgeEvent(Object json) {
        this.json = json;
    }

    /** The message as the text that is handed to a page. */
    public String getUrl() {
        return json != null ? json.toString() : null;
    }
}
