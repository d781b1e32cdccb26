/*
 * Closes the dialog it is attached to, whichever button was pressed; one instance serves each
 * dialog, and the id tells them apart.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * The "No" button of the diagnostics confirmations: closes the dialog. The id tells the dialogs
 * apart.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int id;

    public DismissClickListener(int id) {
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
