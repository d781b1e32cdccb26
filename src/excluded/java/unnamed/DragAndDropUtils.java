/*
 * Turns a drop event into a content payload and passes it to ViewHelper.performReceiveContent.
 * Both methods first request drag-and-drop permissions for the event, then build the payload from
 * the event's ClipData with source 3. They use ContentInfoBuilderApi31 from SDK 31 on and
 * ContentInfoBuilderLegacy before that. The text view variant first moves the caret to the drop
 * point.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

public abstract class DragAndDropUtils {

    public static boolean handleDropOnTextView(
            DragEvent event, TextView textView, Activity activity) {
        activity.requestDragAndDropPermissions(event);
        int position = textView.getOffsetForPosition(event.getX(), event.getY());
        textView.beginBatchEdit();
        try {
            // getText must return a Spannable, as in an editable text view, or the cast throws.
            Selection.setSelection((Spannable) textView.getText(), position);
            ClipData clip = event.getClipData();
            ContentInfoBuilder contentBuilder;
            if (Build.VERSION.SDK_INT >= 31) {
                contentBuilder = new ContentInfoBuilderApi31(clip, 3);
            } else {
                ContentInfoBuilderLegacy legacyBuilder = new ContentInfoBuilderLegacy();
                legacyBuilder.clip = clip;
                legacyBuilder.source = 3;
                contentBuilder = legacyBuilder;
            }
            ViewHelper.performReceiveContent(textView, contentBuilder.build());
        } finally {
            // The batch edit is closed even if receiving the content throws.
            textView.endBatchEdit();
        }
        // Always reports the drop as handled.
        return true;
    }

    public static boolean handleDropOnView(DragEvent event, View view, Activity activity) {
        activity.requestDragAndDropPermissions(event);
        ClipData clip = event.getClipData();
        ContentInfoBuilder contentBuilder;
        if (Build.VERSION.SDK_INT >= 31) {
            contentBuilder = new ContentInfoBuilderApi31(clip, 3);
        } else {
            ContentInfoBuilderLegacy legacyBuilder = new ContentInfoBuilderLegacy();
            legacyBuilder.clip = clip;
            legacyBuilder.source = 3;
            contentBuilder = legacyBuilder;
        }
        ViewHelper.performReceiveContent(view, contentBuilder.build());
        return true;
    }
}
