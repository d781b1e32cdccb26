/*
 * Holds a notification's JSON and hands it out as text through toString.
 */
package unnamed;

import org.json.JSONObject;

/** The local notification a milestone shows; its text is the JSON that BridgeState.show reads. */
public final class NotificationSpec {
    public final JSONObject json;

    public NotificationSpec(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
