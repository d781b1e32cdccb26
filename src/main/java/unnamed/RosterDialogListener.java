/*
 * Runs the confirmed action of a roster confirmation dialog on the diagnostics screen; the which
 * argument is ignored, so only the mode decides. onClick uses the NautilusApp singleton. In mode 0
 * it deletes every entry's files through Activity_Diagnostics.deleteFiles and redraws the visible
 * list. In mode 1 it wipes the roster and passes message 113344 to the activity's handleMessage.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Message;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.ui.diagnostics.Activity_Diagnostics;

/**
 * The "Yes" button of the roster confirmations. Mode 0 ("Delete all files for this roster?")
 * deletes the files of every entry and redraws the list; mode 1 ("Wipe this roster?") wipes the
 * roster and shows the rosters list again.
 */
public final class RosterDialogListener implements DialogInterface.OnClickListener {
    public final Activity_Diagnostics diagnostics;
    public final Roster roster;
    public final int mode;

    public RosterDialogListener(Activity_Diagnostics diagnostics, Roster roster, int mode) {
        this.diagnostics = diagnostics;
        this.roster = roster;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        NautilusApp app = NautilusApp.instance;
        if (mode == 0) {
            // Entries are loaded first, so the loop covers every stored entry even when the roster
            // was never opened.
            if (roster.entries == null) {
                roster.entries = app.database.getEntries(roster.id);
            }
            for (Object entry : roster.entries) {
                Activity_Diagnostics.deleteFiles((RosterFile) entry);
            }
            // This redraws whatever adapter the recycler currently shows, so rebound rows read the
            // new file state.
            diagnostics.recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            roster.wipe(app);
            // The message is handed straight to handleMessage on this thread, not posted through a
            // Handler.
            Message message = new Message();
            message.what = 113344;
            diagnostics.handleMessage(message);
        }
    }
}
