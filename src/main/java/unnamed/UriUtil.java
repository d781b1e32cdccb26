/*
 * Wraps a cover URL as the entire path of a content URI under the image provider authority.
 */
package unnamed;

import android.net.Uri;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.sora.R;

/**
 * Builds the ImageContentProvider URI that serves a cover: content://&lt;authority&gt;/&lt;encoded
 * cover URL&gt;. The provider decodes the path back into the URL.
 */
public final class UriUtil {
    public static Uri parse(String coverUrl) {
        String authority = NautilusApp.instance.getString(R.string.image_provider_authority);
        // Uri.encode escapes slashes and colons too, so the whole URL becomes a single path
        // segment.
        return new Uri.Builder().scheme("content").authority(authority).encodedPath("/" + Uri.encode(coverUrl)).build();
    }
}
