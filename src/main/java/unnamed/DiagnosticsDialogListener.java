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
	 * Mode 0 reprocesses the file and rebuilds the list from freshly loaded roster data; any other
	 * mode deletes the file and notifies the adapter.
	 */
	@Override
	public void onClick(final DialogInterface dialogInterface, final int n) {
		switch (this.mode) {
			default: {
				Activity_Diagnostics.deleteFiles(this.item);
				this.diagnostics.recyclerView.getAdapter().a.b();
				return;
			}
			case 0: {
				final DiagnosticsHandler sharedHandler = Activity_Diagnostics.sharedHandler;
				this.item.process(NautilusApp.instance);
				final Download download = NautilusApp.instance.database.getDownload(this.item.downloadId);
				download.rosterFiles = NautilusApp.instance.database.getRosterFiles(download.id);
				this.diagnostics.recyclerView.setAdapter(new DiagnosticsAdapter(this.diagnostics, download, Activity_Diagnostics.sharedHandler));
			}
		}
	}
}
