/*
 * Holds one title's metadata. It is built from a JSON object, written back as JSON by toString,
 * and sent through a Parcel. Reading a Parcel is delegated to the shared creator, which is
 * selected by a type number. The JSON reader accepts both the "openbook" and "openbookUri" path
 * keys, so the output of toString can be parsed again. Availability is worked out against the
 * download store at construction and is not carried by either the JSON or the Parcel form.
 */
package com.brivavan.mobile.android.nautilus.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.util.Date;

import org.json.JSONObject;

import unnamed.OpenBookLoader;
import unnamed.ParcelableCreatorByType;

public class TitleMetadata implements Parcelable {

    public static final Creator<TitleMetadata> CREATOR = new ParcelableCreatorByType(19);

    public boolean available;
    public String coverUrl;
    public String creator;
    public Date expireDate;
    public Date accessDate;
    public String id;
    public String openPath;
    public String openbookUri;
    public String title;
    public String format;
    public long duration;
    public OpenBookLoader openbook;
    public boolean sample;

    @Override
    public final int describeContents() {
        return 0;
    }

    public TitleMetadata() {
    }

    /**
     * A null object leaves every field at its default: strings null, duration 0, sample false.
     */
    public TitleMetadata(JSONObject metadata) {
        coverUrl = null;
        expireDate = null;
        accessDate = null;
        available = false;
        if (metadata != null) {
            // A missing id becomes "active-title". The other strings fall back to the empty
            // string, which is what optString returns for an absent key.
            id = metadata.optString("id", "active-title");
            title = metadata.optString("title");
            creator = metadata.optString("creator");
            format = metadata.optString("format");
            coverUrl = metadata.optString("cover");
            // The value is read as an int and then widened, so durations outside the int range are
            // not kept.
            duration = metadata.optInt("duration");
            sample = metadata.optBoolean("sample", false);
            metadata.optBoolean("active", false);
            metadata.optDouble("readingProgress", 0);
            // Times are epoch milliseconds. A value of 0, a negative value, or a missing key
            // leaves the date null.
            long accessDateLong = metadata.optLong("accessTime", 0);
            if (accessDateLong > 0) {
                accessDate = new Date();
                accessDate.setTime(accessDateLong);
            }
            long expireDateLong = metadata.optLong("expireTime", 0);
            if (expireDateLong > 0) {
                expireDate = new Date();
                expireDate.setTime(expireDateLong);
            }
            JSONObject paths = metadata.optJSONObject("paths");
            if (paths != null) {
                openPath = paths.optString("open");
                openbookUri = paths.optString("openbook");
                // The "openbookUri" key is the one toString writes, so this fallback lets
                // serialized metadata be read back.
                if (openbookUri.isEmpty()) {
                    openbookUri = paths.optString("openbookUri");
                }
            }
            // Without "paths", openbookUri stays null and available stays false. Otherwise
            // available is true only when the download store lists at least one entry for the URI.
            if (openbookUri != null) {
                available = !NautilusApp.instance.database.getEntriesForUrl(openbookUri).isEmpty();
            }
        }
    }

    /**
     * The output keys differ from the input: "openbookUri" replaces "openbook", and access time
     * and availability are not written. "expireTime" is left out when there is no expireDate.
     */
    @Override
    public final String toString() {
        JSONObject metaJson = null;
        try {
            metaJson = new JSONObject();
            metaJson.accumulate("id", id);
            metaJson.accumulate("title", title);
            metaJson.accumulate("creator", creator);
            metaJson.accumulate("format", format);
            metaJson.accumulate("cover", coverUrl);
            metaJson.accumulate("duration", duration);
            if (expireDate != null) {
                metaJson.accumulate("expireTime", expireDate.getTime());
            }
            metaJson.accumulate("sample", sample);
            JSONObject paths = new JSONObject();
            paths.accumulate("openbookUri", openbookUri);
            paths.accumulate("open", openPath);
            metaJson.accumulate("paths", paths);
        }
        catch(Throwable e) {
            // Noop
        }
        // If a step throws partway through, the keys written up to that point are still returned.
        return metaJson != null ? metaJson.toString() : null;
    }

    /**
     * This field order is the parcel format. Dates, available and openbook are not written, and
     * sample is stored as 1 or 0.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(creator);
        dest.writeString(format);
        dest.writeString(coverUrl);
        // Duration is written as a long and sample as an int, so any reader must use the same
        // types in this order.
        dest.writeLong(duration);
        dest.writeInt(sample ? 1 : 0);
        dest.writeString(openbookUri);
        dest.writeString(openPath);
    }
}
