/*
 * Value type pairing a name with an optional title and a required url; equality and hashing cover
 * all three fields, while toString shows only name and url.
 */
package unnamed;

import java.util.Objects;

public final class NamedUrl extends NamedValue {
    public final String title;
    public final String url;

    public NamedUrl(String name, String title, String url) {
        super(name);
        this.title = title;
        this.url = url;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            NamedUrl namedUrl = (NamedUrl) obj;
            // Only title may be null here; name and url are dereferenced directly.
            return this.name.equals(namedUrl.name) && Objects.equals(this.title, namedUrl.title) && this.url.equals(namedUrl.url);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int f = FormattingUtil.hashStep(527, this.name, 31);
        String str = this.title;
        // Combines as (nameStep + titleHash) * 31 + urlHash, with a null title counting as 0.
        return this.url.hashCode() + ((f + (str != null ? str.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return this.name + ": url=" + this.url;
    }
}
