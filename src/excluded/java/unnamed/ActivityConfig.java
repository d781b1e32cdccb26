/*
 * Holds an activity report: three header strings plus reading positions parsed from the "position"
 * array of an "activities" object, with every other array under that object kept as raw JSON.
 * toJson writes it back, adding an environment block with the device id and timezone offset. New
 * positions enter through addActivity, which may fill empty headers from the open book in app
 * state and folds runs of the same group; merge pushes another config's positions through that
 * same path and appends its extra arrays.
 */
package unnamed;

import android.text.TextUtils;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

// Activity payload: decree, scope and base URL together with the recorded activities.
public final class ActivityConfig {
    public String decree;
    public String scope;
    public String baseUrl;
    public ArrayList<ReadingPosition> activities;
    public HashMap<String, JSONArray> extraActivities; // activities other than positions, kept as given

    public ActivityConfig() {

    }

    /**
     * Fields start as empty values before parsing, and any failure is logged instead of thrown. A
     * malformed payload therefore yields a partly filled config: positions parsed before the error
     * are kept and later keys are skipped.
     */
    public ActivityConfig(JSONObject config) {
        activities = new ArrayList<>();
        extraActivities = new HashMap<>();
        decree = "";
        scope = "";
        baseUrl = "";
        try {
            // optString gives an empty string, not null, when a key is missing.
            decree = config.optString("decree");
            scope = config.optString("scope");
            baseUrl = config.optString("baseUrl");
            JSONObject jActivities = config.optJSONObject("activities");
            if (jActivities != null) {
                JSONArray jPosition = jActivities.optJSONArray("position");
                if (jPosition != null) {
                    this.activities = new ArrayList<>();
                    for (int i = 0; i < jPosition.length(); i++) {
                        this.activities.add(new ReadingPosition(jPosition.getJSONObject(i)));
                    }
                }

                // every other activity array is held as it is
                Iterator keys = jActivities.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if (!key.equals("position")) {
                        extraActivities.put(key, jActivities.getJSONArray(key));
                    }
                }
            }
        } catch (Throwable t) {
            Logger.log(2027, t);
        }
    }

    /**
     * Header fields appear only when forApi is true, and the same flag is passed to each position.
     * On failure the error is logged and the object built so far is returned.
     */
    public final JSONObject toJson(boolean forApi) {
        JSONObject jThis = null;
        try {
            jThis = new JSONObject();
            if (forApi) {
                jThis.accumulate("decree", this.decree);
                jThis.accumulate("scope", this.scope);
                jThis.accumulate("baseUrl", this.baseUrl);
            }

            JSONObject jEnv = new JSONObject();
            jEnv.accumulate("deviceId", NautilusApp.instance.loadChipId());
            long now = System.currentTimeMillis();
            TimeZone tz = TimeZone.getDefault();
            // getOffset includes daylight saving at the current instant and is in milliseconds, so
            // dividing by 1000 sends seconds: UTC+2 gives 7200.
            jEnv.accumulate("timezoneOffset", tz.getOffset(now) / 1000);
            jThis.accumulate("environment", jEnv);

            JSONObject jActivities = new JSONObject();
            if (!activities.isEmpty()) {
                JSONArray jArrayActivities = new JSONArray();
                for (ReadingPosition position : activities) {
                    jArrayActivities.put(position.toJson(forApi));
                }
                jActivities.accumulate("position", jArrayActivities);
            }

            Set<String> keySet = extraActivities.keySet();
            for (String key : keySet) {
                jActivities.accumulate(key, extraActivities.get(key));
            }
            jThis.accumulate("activities", jActivities);
        } catch (Throwable t) {
            Logger.log(2102, t);
        }
        return jThis;
    }

    /**
     * Falls back to the first position's base URL when this config has none. It appends
     * "_d/activity" without adding a separator, so "base/" becomes "base/_d/activity". Returns
     * null when neither source gives a value.
     */
    public final String getActivityUrl() {
        String url = baseUrl;
        if (TextUtils.isEmpty(url)) {
            url = activities.isEmpty() ? null : activities.get(0).baseUrl;
        }
        return url != null ? url + "_d/activity" : null;
    }

    /**
     * Uses this config's scope, else the first position's scope. The result may be null when there
     * are no positions.
     */
    public final String resolveScope() {
        String desiredScope = this.scope;
        if (TextUtils.isEmpty(desiredScope)) {
            desiredScope = this.activities.isEmpty() ? null : activities.get(0).scope;
        }
        return desiredScope;
    }

    public final void merge(ActivityConfig nudge) {
        this.scope = nudge.scope;
        this.baseUrl = nudge.baseUrl;
        this.decree = nudge.decree;
        for (ReadingPosition rp : nudge.activities) {
            addActivity(rp);
        }
        Set<String> keys = nudge.extraActivities.keySet();
        for (String key : keys) {
            JSONArray extraActivities = nudge.extraActivities.get(key);
            HashMap<String, JSONArray> setOfArrays = this.extraActivities;
            try {
                if (setOfArrays.containsKey(key)) {
                    JSONArray theseExtras = setOfArrays.get(key);
                    for (int i = 0; i < extraActivities.length(); i++) {
                        theseExtras.put(extraActivities.get(i));
                    }
                } else {
                    // The nudge's array is stored by reference, so later merges into this key
                    // append to the same array object that nudge holds.
                    setOfArrays.put(key, extraActivities);
                }
            } catch (Throwable t) {
                Logger.log(2101, t);
            }
        }
    }

    /**
     * If no book is open, the first field access throws; the error is logged and all three fields
     * stay unchanged.
     */
    public final void loadFromAppState() {
        try {
            OpenBookLoader openbook = NautilusApp.instance.currentOpenbook;
            this.scope = openbook.bankScope;
            this.baseUrl = openbook.baseUrl;
            this.decree = openbook.bonafides;
        } catch (Throwable t) {
            Logger.log(2103, t);
        }
    }

    public final void addActivity(ReadingPosition rp) {
        ArrayList<ReadingPosition> myActivities = this.activities;
        // Headers are filled from app state only while this config has no scope and the position
        // belongs to the open book's scope.
        if (TextUtils.isEmpty(scope) && !TextUtils.isEmpty(rp.scope) && NautilusApp.instance.currentOpenbook != null && rp.scope.equals(NautilusApp.instance.currentOpenbook.bankScope)) {
            loadFromAppState();
        }
        if (this.activities.isEmpty()) {
            this.activities.add(rp);
        } else {
            // consecutive entries of the same group are folded into one, summing their counts
            ReadingPosition last = myActivities.get(myActivities.size() - 1);
            // Once the list is non-empty, a position is dropped if it has the same identity as the
            // last one or a group id of zero or less.
            if (last.identity != rp.identity) {
                if (rp.groupId > 0) {
                    if (last.groupId != rp.groupId) {
                        myActivities.add(rp);
                    } else {
                        // rp.count is rewritten, with zero counting as one more occurrence: last 3
                        // and rp 0 give 4, while last 3 and rp 2 give 5. rp then replaces last,
                        // unless last had count 0, in which case rp is appended.
                        rp.count = rp.count == 0 ? last.count + 1 : last.count + rp.count;
                        if (last.count != 0) {
                            myActivities.set(myActivities.size() - 1, rp);
                        } else {
                            myActivities.add(rp);
                        }
                    }
                }
            }
        }
    }
}
