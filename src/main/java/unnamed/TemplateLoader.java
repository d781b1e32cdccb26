/*
 * Builds a fixed map of app values, then replaces each placeholder match in order with its escaped
 * value.
 */
package unnamed;

import android.text.TextUtils;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.sora.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the placeholders {{name}} of a bundled HTML template (retrying.html,
 * troubleshooting.html) with HTML-escaped app state. Unknown names become empty.
 */
public final class TemplateLoader {
    /**
     * Names are letters and underscores only, with optional spaces inside the braces, so "{{
     * app_name }}" matches while "{{ecid2}}" stays as literal text.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{\\s*([A-Za-z_]+)\\s*\\}\\}");

    private TemplateLoader() {
    }

    public static String render(NautilusApp app, String template) {
        Map<String, String> values = new HashMap<>();
        values.put("app_name", app.getString(R.string.app_name));
        values.put("version", "9.3.0");
        values.put("ecid", app.ecid);
        values.put("connected", String.valueOf(app.isNetworkConnected()));
        values.put("retryCount", String.valueOf(app.retryCount));
        values.put("maxRetries", String.valueOf(app.maxRetries));
        values.put("userAgent", app.userAgent());

        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = values.get(m.group(1));
            // quoteReplacement stops "$" and backslash in a value from being read as group
            // references; a null ecid or user agent also renders empty.
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : TextUtils.htmlEncode(value)));
        }
        m.appendTail(out);
        return out.toString();
    }
}
