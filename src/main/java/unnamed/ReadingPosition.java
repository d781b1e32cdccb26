/*
 * A mutable record of one listening position, moved between JSON and fields. readJson merges
 * values in and toJson writes them out, with or without the local bookkeeping keys. Both the
 * no-argument constructor and the JSON constructor start from zeros and nulls, so a JSON object
 * missing keys leaves those fields at their defaults.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A listening position in an open book: the part (spine position) and the offset inside it, with
 * the part and book durations and progress. Saved under "possession:position" in the property group
 * named by scope, and read back from there or from the server's "_d/possession".
 */
public final class ReadingPosition {
    public long lastSyncTime;
    public long sessionStart;
    public float titleProgress;
    public float partProgress;
    public float chapterProgress;
    public int chapterIndex;
    public String scope;
    public String baseUrl;
    public int spinePosition;
    public long offset;
    public long partDuration;
    public long partStart;
    public long totalDuration;
    public long timestamp;

    public ReadingPosition() {
    }

    public ReadingPosition(JSONObject json) {
        readJson(json);
    }

    /**
     * Every lookup falls back to the field's current value, so a missing key keeps what the object
     * already holds. Calling this on an existing position merges new values in; for example, JSON
     * holding only offset 5000 changes only offset.
     */
    public final void readJson(JSONObject json) {
        lastSyncTime = json.optLong("lastSyncTime", lastSyncTime);
        sessionStart = json.optLong("sessionStart", sessionStart);
        // Progress values are read as doubles and narrowed to float.
        titleProgress = (float) json.optDouble("titleProgress", titleProgress);
        partProgress = (float) json.optDouble("partProgress", partProgress);
        chapterProgress = (float) json.optDouble("chapterProgress", chapterProgress);
        chapterIndex = json.optInt("chapterIndex", chapterIndex);
        // optString with a fallback returns the fallback only when the key is missing; a
        // non-string value comes back as its string form.
        scope = json.optString("scope", scope);
        baseUrl = json.optString("baseUrl", baseUrl);
        spinePosition = json.optInt("spinePosition", spinePosition);
        offset = json.optLong("offset", offset);
        partDuration = json.optLong("partDuration", partDuration);
        partStart = json.optLong("partStart", partStart);
        totalDuration = json.optLong("totalDuration", totalDuration);
        timestamp = json.optLong("timestamp", timestamp);
    }

    /**
     * The position as JSON. For the API, the form that the service also stores, the local
     * bookkeeping (scope, base URL, last sync) is left out; otherwise everything is kept.
     */
    public final JSONObject toJson(Boolean forApi) {
        JSONObject json = new JSONObject();
        try {
            // A null flag counts as false, so the full form is the default.
            if (forApi == null || !forApi) {
                json.put("lastSyncTime", lastSyncTime);
                json.put("scope", scope);
                json.put("baseUrl", baseUrl);
            }
            json.put("sessionStart", sessionStart);
            // Floats are widened to double for JSONObject; a NaN or infinite progress makes put
            // throw, and the keys after it are skipped.
            json.put("titleProgress", (double) titleProgress);
            json.put("partProgress", (double) partProgress);
            json.put("chapterProgress", (double) chapterProgress);
            json.put("chapterIndex", chapterIndex);
            json.put("spinePosition", spinePosition);
            json.put("offset", offset);
            json.put("partDuration", partDuration);
            json.put("partStart", partStart);
            json.put("totalDuration", totalDuration);
            json.put("timestamp", timestamp);
        } catch (JSONException e) {
            // On such an error the partly filled object is still returned.
            Logger.error(2024, e);
        }
        return json;
    }
}
