/*
 * Feeds the diagnostics RecyclerView with the entries of one roster, using a flat index in which
 * each entry owns three consecutive positions. The constructor loads the entries when they are
 * absent, so getItemCount and onBindViewHolder can read them directly. Each action row is bound
 * with the shared handler, an action code and the entry itself.
 */
package unnamed;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.ui.diagnostics.Activity_Diagnostics;
import com.brivavan.mobile.android.sora.R;

import java.util.List;

/**
 * The entries of one roster, three rows each: the entry (url, mime type and storage state),
 * "delete the file" (112211) and "wipe the entry" (114488).
 */
public final class RosterEntriesAdapter extends RecyclerView.Adapter<DiagnosticsAdapter.Row> {
    /**
     * Indexed by getStorageState: index 0 has an empty label, and 1 to 3 give missing, partial and
     * complete. A state outside 0 to 3 has no label here.
     */
    private static final String[] STATES = {"", "missing", "partial", "complete"};

    public final Activity_Diagnostics activity;
    public final Roster roster;
    public final Handler handler;

    public RosterEntriesAdapter(Activity_Diagnostics activity, Roster roster, Handler handler) {
        this.activity = activity;
        this.roster = roster;
        this.handler = handler;
        if (roster.entries == null) {
            // Loading here means the list is present before the RecyclerView first asks for a
            // count.
            roster.entries = NautilusApp.instance.database.getEntries(roster.id);
        }
    }

    @Override
    public DiagnosticsAdapter.Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiagnosticsAdapter.Row(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(DiagnosticsAdapter.Row row, int position) {
        // position / 3 picks the entry and position % 3 the kind of row. For example, position 7
        // is entry 2, row 1, the delete-file row.
        RosterFile entry = (RosterFile) ((List) roster.entries).get(position / 3);
        switch (position % 3) {
            case 0:
                // The header row passes code 0 and no entry; its second line combines the mime
                // type with the state label.
                row.bind(entry.url, entry.mimeType + " | " + STATES[entry.getStorageState()], handler, 0, null);
                break;
            case 1:
                row.bind(activity.getString(R.string.diag_delete_entry_file), entry.url, handler, 112211, entry);
                break;
            default:
                row.bind(activity.getString(R.string.diag_wipe_entry), entry.url, handler, 114488, entry);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Three rows per entry, so 4 entries give 12 positions. This relies on the constructor
        // having loaded the entries.
        return roster.entries.size() * 3;
    }
}
