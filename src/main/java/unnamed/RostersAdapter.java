/*
 * Lists every stored roster on the diagnostics screen, reading them once in the constructor.
 * Rosters added or wiped later therefore appear only in a new adapter. Each roster owns three
 * consecutive positions, and every row is bound with the shared handler, an action code and the
 * roster, so the handler can tell which roster was chosen.
 */
package unnamed;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.ui.diagnostics.Activity_Diagnostics;
import com.brivavan.mobile.android.sora.R;

import java.util.ArrayList;

/**
 * The rosters of the database, three rows each: the roster (name:version, group and status; a tap
 * opens its entries, 114455), "delete all files" (112222) and "wipe" (114477).
 */
public final class RostersAdapter extends RecyclerView.Adapter<DiagnosticsAdapter.Row> {
    public final Activity_Diagnostics activity;
    public final Handler handler;
    public final ArrayList rosters;

    public RostersAdapter(Activity_Diagnostics activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        // This snapshot is what getItemCount and onBindViewHolder index into.
        this.rosters = NautilusApp.instance.database.getRosters(null, null, false);
    }

    @Override
    public DiagnosticsAdapter.Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiagnosticsAdapter.Row(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(DiagnosticsAdapter.Row row, int position) {
        // Position 4 gives roster 1 (4 / 3) and row 1 (4 % 3), its delete-all-files row.
        Roster roster = (Roster) rosters.get(position / 3);
        // The shared label is shown as the second line of the action rows, so each one names its
        // roster.
        String label = roster.name + ":" + roster.version;
        switch (position % 3) {
            case 0:
                // Only this row shows group and status. The roster object goes with all three
                // rows.
                row.bind(label, roster.group + " | " + roster.status, handler, 114455, roster);
                break;
            case 1:
                row.bind(activity.getString(R.string.diag_delete_roster_files), label, handler, 112222, roster);
                break;
            default:
                row.bind(activity.getString(R.string.diag_wipe_roster), label, handler, 114477, roster);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Three rows per roster, so 5 rosters give 15 positions.
        return rosters.size() * 3;
    }
}
