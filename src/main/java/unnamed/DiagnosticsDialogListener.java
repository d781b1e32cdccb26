/*
 * Handles a button press in a diagnostics dialog for one roster file, picking by the mode fixed at
 * construction between wiping the entry and deleting files, then refreshing the activity's list.
 */
package unnamed;

import android.content.DialogInterface;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.ui.diagnostics.Activity_Diagnostics;

public final class DiagnosticsDialogListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final Activity_Diagnostics diagnostics;
	public final RosterFile item;

	public DiagnosticsDialogListener(final Activity_Diagnostics diagnostics, final RosterFile item, final int mode) {
		this.mode = mode;
		this.diagnostics = diagnostics;
		this.item = item;
	}

	/**
	 * Mode 0 wipes the entry and lists the roster's remaining entries, freshly loaded; any other
	 * mode deletes the file and notifies the adapter.
	 */
	@Override
	public void onClick(final DialogInterface dialogInterface, final int n) {
		switch (this.mode) {
			default: {
				Activity_Diagnostics.deleteFiles(this.item);
				this.diagnostics.recyclerView.getAdapter().notifyDataSetChanged();
				return;
			}
			case 0: {
				this.item.wipe(NautilusApp.instance);
				final Roster roster = NautilusApp.instance.database.getRoster(this.item.rosterId);
				// Reloads the entries only after wipe returns, so the list handed to the new
				// adapter follows the wipe.
				roster.entries = NautilusApp.instance.database.getEntries(roster.id);
				// Installs a fresh adapter built on this roster object rather than notifying the
				// old one.
				this.diagnostics.recyclerView.setAdapter(new RosterEntriesAdapter(this.diagnostics, roster, Activity_Diagnostics.sharedHandler));
			}
		}
	}
}
