/*
 * A fixed three-row list for the diagnostics screen, built from three parallel arrays indexed by
 * position, so a row's code, title and detail must sit at the same index in each. The rows do
 * nothing themselves: a tap sends a Message whose what is the row's code to the handler given at
 * construction. The screen's handler then decides what runs.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivavan.mobile.android.nautilus.ui.diagnostics.Activity_Diagnostics;
import com.brivavan.mobile.android.sora.R;

/**
 * The diagnostics main list: the rosters (113344), wiping the client rosters (114466) and
 * simulating proxy interference (115599). A tap posts the row's code to the screen's handler.
 */
public final class DiagnosticsAdapter extends RecyclerView.Adapter<DiagnosticsAdapter.Row> {
    /**
     * getItemCount uses CODES.length, so TITLES and DETAILS need at least as many entries, or
     * binding throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] CODES = {113344, 114466, 115599};
    private static final int[] TITLES = {R.string.diag_rosters, R.string.diag_wipe_client, R.string.diag_simulate_proxy};
    private static final int[] DETAILS = {R.string.diag_rosters_detail, R.string.diag_wipe_client_detail, R.string.diag_simulate_proxy_detail};

    public final Activity_Diagnostics activity;
    public final Handler handler;

    public DiagnosticsAdapter(Activity_Diagnostics activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        // obj is always null for these rows, so a message carries only the code.
        row.bind(activity.getString(TITLES[position]), activity.getString(DETAILS[position]), handler, CODES[position], null);
    }

    @Override
    public int getItemCount() {
        return CODES.length;
    }

    /** Posts what/obj to handler; nothing while the screen is paused (no handler). */
    public static void post(Handler handler, int what, Object obj) {
        if (handler != null) {
            // sendToTarget queues the message on the handler's looper, so the action runs after
            // the click returns, not inside it.
            Message.obtain(handler, what, obj).sendToTarget();
        }
    }

    /** A two-line row (android.R.layout.simple_list_item_2) that posts its code when tapped. */
    public static final class Row extends RecyclerView.ViewHolder {
        public final TextView text1;
        public final TextView text2;

        public Row(View view) {
            super(view);
            this.text1 = view.findViewById(android.R.id.text1);
            this.text2 = view.findViewById(android.R.id.text2);
        }

        /** A code of 0 makes the row inert. */
        public void bind(String title, String detail, final Handler handler, final int what, final Object obj) {
            text1.setText(title);
            text2.setText(detail);
            if (what == 0) {
                // Rows are recycled, so a view bound earlier with a code would otherwise keep
                // posting it; setting a listener on the other branch makes a recycled inert row
                // clickable again.
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        post(handler, what, obj);
                    }
                });
            }
        }
    }
}
