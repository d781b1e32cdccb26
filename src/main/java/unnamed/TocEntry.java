/*
 * Parses one table-of-contents JSON object and splits a trailing path fragment into a millisecond
 * offset.
 */
package unnamed;

import org.json.JSONObject;

/**
 * One entry of an open book's table of contents (nav.toc). The path names the part, and a "#seconds"
 * fragment the offset inside it; OpenBookLoader matches the path to a part's original path.
 */
public final class TocEntry {
    public String title;
    public String path;
    public int spinePosition;
    public long offset;

    public TocEntry(JSONObject json) {
        title = json.optString("title");
        path = json.optString("path");
        int hash = path.indexOf('#');
        if (hash >= 0) {
            try {
                // Seconds become truncated milliseconds: "a#12.5" gives path "a" and offset 12500.
                // A non-numeric fragment gives offset 0 but is still cut off.
                offset = (long) (Double.parseDouble(path.substring(hash + 1)) * 1000.0);
            } catch (NumberFormatException e) {
                offset = 0;
            }
            path = path.substring(0, hash);
        }
    }
}
