/*
 * Runs a diagnostics screen built on one RecyclerView whose adapter is swapped between three
 * levels: the main DiagnosticsAdapter list, the RostersAdapter list and a RosterEntriesAdapter for
 * one roster. Each adapter is given the static sharedHandler, which onResume creates with a weak
 * reference back to the activity and onPause clears. handleMessage acts on integer what codes.
 * These swap the adapter and title, open a Yes/No dialog for deleting or wiping a roster or an
 * entry, wipe every roster in group "client", or feed simulated proxy timeouts to a
 * ProxyInterferenceDetector. stepBack walks the levels upward by handing handleMessage the same
 * codes.
 */
package com.brivavan.mobile.android.nautilus.ui.diagnostics;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.media3.common.Timeline;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.sora.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import unnamed.AppRunnable;
import unnamed.DiagnosticsAdapter;
import unnamed.DiagnosticsDialogListener;
import unnamed.DiagnosticsHandler;
import unnamed.DismissClickListener;
import unnamed.FormattingUtil;
import unnamed.ListenerGroup;
import unnamed.Logger;
import unnamed.ProxyInterferenceDetector;
import unnamed.Roster;
import unnamed.RosterDialogListener;
import unnamed.RosterEntriesAdapter;
import unnamed.RosterFile;
import unnamed.RostersAdapter;

public class Activity_Diagnostics extends AppCompatActivity {
    /**
     * Static and replaced on every onResume; it is null while the activity is paused, and each
     * adapter receives whichever instance is current when it is built.
     */
    public static DiagnosticsHandler sharedHandler;
    public RecyclerView recyclerView;

    // Steps back one level: entries -> rosters -> main list -> close.
    public final void stepBack() {
        // Matches exact adapter classes with equals, so a subclass of any of them matches none,
        // and an adapter of any other class makes stepBack do nothing. getAdapter() must not be
        // null here, which holds once onResume has installed the main list.
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter.getClass().equals(DiagnosticsAdapter.class)) {
            this.finish();
        } else {
            Message message;
            if (adapter.getClass().equals(RostersAdapter.class)) {
                // Handled synchronously rather than posted through sharedHandler. 112233 has no
                // case in handleMessage, so it falls to default and restores the main list; from
                // the entries level, 113344 goes back to the rosters list.
                message = new Message();
                message.what = 112233;
                this.handleMessage(message);
            } else if (adapter.getClass().equals(RosterEntriesAdapter.class)) {
                message = new Message();
                message.what = 113344;
                this.handleMessage(message);
            }
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_diagnostics);
        // Back steps one level (stepBack). The androidx dispatcher serves every API
        // level: on API 33 and later ComponentActivity forwards the platform back callback to it.
        this.getOnBackPressedDispatcher().addCallback(this, new ListenerGroup(this, 0));

        this.recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Installs the toolbar as the support action bar. The theme must supply no action bar of
        // its own, or AppCompat throws.
        this.setSupportActionBar(toolbar);

        ActionBar supportActionBar = this.getSupportActionBar();
        // getSupportActionBar() is non-null because the toolbar was just installed; these calls
        // show the up arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_diagnostics, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, handled or not. Home goes through onBackPressed and so
        // takes the same one-level step as the back key, while menu_done closes the screen from
        // any level.
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId == R.id.menu_done) {
                this.finish();
            }
        } else {
            this.onBackPressed();
        }

        return true;
    }

    @Override
    public final void onPause() {
        if (sharedHandler != null) {
            // A null token drops every pending message and runnable of the handler, so nothing
            // queued reaches handleMessage while paused; the field is cleared before super.onPause
            // runs.
            sharedHandler.removeCallbacksAndMessages(null);
            sharedHandler = null;
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A fresh handler for each resume, holding the activity only weakly so a queued message
        // cannot keep a finished activity alive.
        DiagnosticsHandler handler = new DiagnosticsHandler(0);
        handler.activityRef = new WeakReference<>(this);
        sharedHandler = handler;
        // The adapter is created only when none is set, so resuming keeps whatever level was on
        // screen; the first resume shows the main list.
        if (this.recyclerView.getAdapter() == null) {
            DiagnosticsAdapter adapter = new DiagnosticsAdapter(this, sharedHandler);
            this.recyclerView.setAdapter(adapter);
        }

    }

    public final void handleMessage(Message message) {
        // message.obj must hold the type each case casts it to (RosterFile or Roster), or a
        // ClassCastException follows. The dialog cases only ask: the chosen action runs in the Yes
        // listener, which gets the activity, the object and a mode number, while each No listener
        // gets its own int.
        switch (message.what) {
            case 112211: {
                // Confirms deleting the file of one roster entry, showing its url; Yes hands the
                // entry to DiagnosticsDialogListener with mode 1, whereas the wipe-entry dialog
                // under 114488 uses mode 0.
                RosterFile entry = (RosterFile) message.obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                builder.setTitle("Delete the file for this roster entry?");
                builder.setMessage(entry.url);
                DismissClickListener noListener = new DismissClickListener(0);
                builder.setNegativeButton("No", noListener);
                DiagnosticsDialogListener yesListener = new DiagnosticsDialogListener(this, entry, 1);
                builder.setPositiveButton("Yes", yesListener);
                builder.create().show();
                return;
            }
            case 112222: {
                // Confirms deleting all files of a roster, labelled by joining name, ":" and
                // version; Yes uses RosterDialogListener mode 0, and the wipe-roster dialog under
                // 114477 uses mode 1.
                Roster roster = (Roster) message.obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                builder.setTitle("Delete all files for this roster?");
                builder.setMessage(FormattingUtil.join(roster.name, ":", roster.version));
                DismissClickListener noListener = new DismissClickListener(1);
                builder.setNegativeButton("No", noListener);
                RosterDialogListener yesListener = new RosterDialogListener(this, roster, 0);
                builder.setPositiveButton("Yes", yesListener);
                builder.create().show();
                return;
            }
            case 113344: {
                // Shows the rosters level; the new adapter takes the current sharedHandler.
                RostersAdapter adapter = new RostersAdapter(this, sharedHandler);
                this.recyclerView.setAdapter(adapter);
                this.setTitle(this.getString(R.string.diag_rosters));
                return;
            }
            case 114455: {
                Roster roster = (Roster) message.obj;
                // Shows the entries of the roster carried in message.obj.
                RosterEntriesAdapter adapter = new RosterEntriesAdapter(this, roster, sharedHandler);
                this.recyclerView.setAdapter(adapter);
                this.setTitle(this.getString(R.string.diag_entries));
                return;
            }
            case 114466: {
                // Wipes without any confirmation dialog: the list from getRostersByGroup is walked
                // by index, and each roster is logged, then wiped against the client app.
                NautilusApp clientApp = (NautilusApp) NautilusApp.instance.clientStore.app;
                ArrayList rosters = clientApp.database.getRostersByGroup("client");
                int size = rosters.size();
                int index = 0;
                while (index < size) {
                    Object item = rosters.get(index);
                    index++;
                    Roster roster = (Roster) item;

                    try {
                        // The catch of Throwable means a failing log call cannot skip the
                        // roster.wipe that follows.
                        Logger.log(21, null, "Wipe group 'client'; name: " + roster.name + "; version: " + roster.version + "; health: " + roster.status + "; requested by diagnostics screen");
                    } catch (Throwable ignored) {
                    }

                    roster.wipe(clientApp);
                }

                // Once every roster has been wiped, an AppRunnable is posted to the app's main
                // handler and the screen closes; the runnable runs later, after this method
                // returns.
                NautilusApp app = NautilusApp.instance;
                app.mainHandler.post(new AppRunnable(app, 0));
                this.finish();
                return;
            }
            case 114477: {
                Roster roster = (Roster) message.obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                builder.setTitle("Wipe this roster?");
                builder.setMessage(FormattingUtil.join(roster.name, ":", roster.version));
                DismissClickListener noListener = new DismissClickListener(2);
                builder.setNegativeButton("No", noListener);
                RosterDialogListener yesListener = new RosterDialogListener(this, roster, 1);
                builder.setPositiveButton("Yes", yesListener);
                builder.create().show();
                return;
            }
            case 114488: {
                RosterFile entry = (RosterFile) message.obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                builder.setTitle("Wipe this roster entry?");
                builder.setMessage(entry.url);
                DismissClickListener noListener = new DismissClickListener(3);
                builder.setNegativeButton("No", noListener);
                DiagnosticsDialogListener yesListener = new DiagnosticsDialogListener(this, entry, 0);
                builder.setPositiveButton("Yes", yesListener);
                builder.create().show();
                return;
            }
            case 115599: {
                ProxyInterferenceDetector detector = new ProxyInterferenceDetector(this);
                // A fresh detector is given zeroed counters, lastCutoffPosition -1 and no stored
                // exception before the simulation starts.
                detector.repeatedCutoffCount = 0;
                detector.dropCount = 0;
                detector.lastCutoffPosition = -1L;
                detector.totalDrops = 0;
                detector.interferenceException = null;
                Uri uri = Uri.parse("https://example.com/audio.mp3");
                // Fake response headers, each a single-value list: Via names a proxy hop and
                // X-Cache reports HIT; the LinkedHashMap keeps them in that order.
                Pair[] headers = new Pair[2];
                List viaValues = Collections.singletonList("1.1 proxy.example.com");
                headers[0] = new Pair("Via", viaValues);
                List cacheValues = Collections.singletonList("HIT");
                headers[1] = new Pair("X-Cache", cacheValues);
                Map responseHeaders = new LinkedHashMap<>(4);
                for (int headerIndex = 0; headerIndex < 2; headerIndex++) {
                    Pair header = headers[headerIndex];
                    responseHeaders.put(header.getFirst(), header.getSecond());
                }

                // Feeds a series of proxied load timeouts to the detector.
                for (int attempt = 0; attempt < 9; attempt++) {
                    // Each of the nine events gets a new load id but the same uri, headers and
                    // figures: by the LoadEventInfo constructor order, zero load duration and
                    // 32768 bytes loaded.
                    LoadEventInfo loadEvent = new LoadEventInfo(LoadEventInfo.getNewId(), new DataSpec(uri), uri, responseHeaders, SystemClock.elapsedRealtime(), 0L, 32768L);
                    SocketTimeoutException timeout = new SocketTimeoutException("Simulated Proxy Timeout");
                    Timeline timeline;
                    // The EventTime uses an empty timeline, window 0 and no media period; the
                    // trailing false marks the load as not canceled.
                    detector.onLoadError(
                            new AnalyticsListener.EventTime(
                                    SystemClock.elapsedRealtime(),
                                    timeline = Timeline.EMPTY,
                                    0,
                                    null,
                                    0L,
                                    timeline,
                                    0,
                                    null,
                                    0L,
                                    0L
                            ),
                            loadEvent,
                            new MediaLoadData(0, 0, null, 0, null, 0L, 0L),
                            timeout,
                            false
                    );

                }

                // reportInterference runs once, after all nine errors, and a toast then confirms
                // the simulation.
                detector.reportInterference();
                NautilusApp.instance.showDoneToast("Simulated Proxy Interference");
                return;
            }
            default: {
                // Any code not listed above, including 112233 from stepBack, resets the list and
                // title to the main diagnostics level.
                DiagnosticsAdapter adapter = new DiagnosticsAdapter(this, sharedHandler);
                this.recyclerView.setAdapter(adapter);
                this.setTitle(this.getString(R.string.diagnostics));
                return;
            }
        }

    }

    /**
     * Deletes the complete file, then the partial file, each only when set and present. A null entry
     * does nothing. delete() results are ignored, so a failed delete goes unnoticed.
     */
    public static void deleteFiles(RosterFile entry) {
        if (entry != null) {
            entry.hasCompleteFile();
            File completeFile = entry.completeFile;
            if (completeFile != null && completeFile.exists()) {
                entry.hasCompleteFile();
                entry.completeFile.delete();
            }

            // The partial file is handled on its own, so it is removed even when no complete file
            // existed.
            entry.hasPartialFile();
            File partialFile = entry.partialFile;
            if (partialFile != null && partialFile.exists()) {
                partialFile.delete();
            }
        }

    }

}
