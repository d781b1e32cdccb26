package com.brivavan.mobile.android.nautilus.ui.diagnostics;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.sora.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.a7;
import unnamed.AppRunnable;
import unnamed.BackInvokedHelper;
import unnamed.CachedResponse;
import unnamed.d40;
import unnamed.d5;
import unnamed.d81;
import unnamed.DiagnosticsAdapter;
import unnamed.DiagnosticsBackCallback;
import unnamed.DiagnosticsDialogListener;
import unnamed.DiagnosticsHandler;
import unnamed.DismissClickListener;
import unnamed.dq1;
import unnamed.eq1;
import unnamed.ErrorReporter;
import unnamed.eu2;
import unnamed.FormattingUtil;
import unnamed.g5;
import unnamed.hr1;
import unnamed.iq1;
import unnamed.l50;
import unnamed.ListenerGroup;
import unnamed.Logger;
import unnamed.ni2;
import unnamed.nj2;
import unnamed.p5;
import unnamed.ProxyInterferenceDetector;
import unnamed.ri2;
import unnamed.Roster;
import unnamed.RosterDialogListener;
import unnamed.RosterEntriesAdapter;
import unnamed.RostersAdapter;
import unnamed.sd1;
import unnamed.w51;
import unnamed.w62;
import unnamed.x7;
import unnamed.yb;
import unnamed.yy1;

/**
 * Diagnostics screen with a single list whose adapter switches between the main list, rosters and
 * roster entries.
 */
public class Activity_Diagnostics extends a7 {
    /**
     * Passed to the adapters so they can post navigation and action messages. It is null while the
     * screen is paused.
     */
    public static DiagnosticsHandler sharedHandler;
    public RecyclerView recyclerView;

    // Steps back one level: entries -> rosters -> main list -> close.
    public final void postAdapterMessage() {
        yy1 adapter = this.recyclerView.getAdapter();
        if (adapter.getClass().equals(DiagnosticsAdapter.class)) {
            this.finish();
        } else {
            Message message;
            // 112233 has no case of its own in handleMessage, so it lands in the default branch
            // and rebuilds the main list. 113344 shows the rosters list. Any other adapter type
            // leaves the screen unchanged.
            if (adapter.getClass().equals(RostersAdapter.class)) {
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
        // API 33 and later register with the platform back dispatcher. Older releases register
        // through the dispatcher from h() instead.
        if (Build.VERSION.SDK_INT >= 33) {
            BackInvokedHelper.register(this.getOnBackInvokedDispatcher(), new DiagnosticsBackCallback(0, this));
        } else {
            iq1 dispatcher = this.h();
            ListenerGroup callback = new ListenerGroup(this, 0);
            eq1 enabledListener = new eq1(callback, null);
            dq1 cancellable = new dq1(callback, enabledListener);
            callback.a.add(cancellable);
            w62.c(dispatcher.a().c, cancellable);
        }

        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(1);
        layoutManager.c1(1);
        this.recyclerView.setLayoutManager(layoutManager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installs the toolbar as the support action bar, but only when the delegate's host is an
        // Activity.
        x7 delegate = (x7) this.l();
        if (delegate.o instanceof Activity) {
            delegate.A();
            yb currentActionBar = delegate.s;
            // When the window decor already supplies an action bar, the error is reported and
            // onCreate returns early. The action bar setup at the end is then skipped.
            if (currentActionBar instanceof eu2) {
                ErrorReporter.report("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
                return;
            }

            delegate.t = null;
            if (currentActionBar != null) {
                currentActionBar.W();
            }

            delegate.s = null;
            if (toolbar != null) {
                Object host;
                nj2 toolbarActionBar = new nj2(toolbar, (host = delegate.o) instanceof Activity ? ((Activity) host).getTitle() : delegate.u, delegate.r);
                delegate.s = toolbarActionBar;
                delegate.r.g = toolbarActionBar.n;
                toolbar.setBackInvokedCallbackEnabled(true);
            } else {
                delegate.r.g = null;
            }

            delegate.b();
        }

        yb supportActionBar = this.m();
        supportActionBar.k0();
        supportActionBar.j0();
        supportActionBar.i0(true);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_diagnostics, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home (up) button acts like back, stepping one level. menu_done closes the screen at
        // once. Every item returns true, even unknown ones.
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
        // removeCallbacksAndMessages(null) drops every pending message and runnable for this
        // handler, so nothing queued reaches the paused screen. Clearing the field lets onResume
        // install a new one.
        if (sharedHandler != null) {
            sharedHandler.removeCallbacksAndMessages((Object)null);
            sharedHandler = null;
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A fresh handler is made on each resume and holds this activity only through a weak
        // reference. The adapter is built only when none is set, so the current level (rosters or
        // entries) survives a pause.
        DiagnosticsHandler handler = new DiagnosticsHandler(0);
        handler.activityRef = new WeakReference<>(this);
        sharedHandler = handler;
        if (this.recyclerView.getAdapter() == null) {
            DiagnosticsAdapter adapter = new DiagnosticsAdapter(this, sharedHandler);
            this.recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Dispatches the screen's message codes. The confirm cases (112211, 112222, 114477, 114488)
     * only show a Yes/No dialog. Nothing is deleted or wiped unless the Yes listener runs.
     */
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 112211: {
                CachedResponse entry = (CachedResponse) message.obj;
                g5 builder = new g5(this, android.R.style.Theme_Material_Dialog_Alert);
                d5 params = (d5) builder.h;
                params.d = "Delete the file for this roster entry?";
                params.f = entry.url;
                DismissClickListener noListener = new DismissClickListener(0);
                params.i = "No";
                params.j = noListener;
                DiagnosticsDialogListener yesListener = new DiagnosticsDialogListener(this, entry, 1);
                params.g = "Yes";
                params.h = yesListener;
                builder.g().show();
                return;
            }
            case 112222: {
                Roster roster = (Roster) message.obj;
                g5 builder = new g5(this, android.R.style.Theme_Material_Dialog_Alert);
                d5 params = (d5) builder.h;
                params.d = "Delete all files for this roster?";
                params.f = FormattingUtil.concat(roster.name, ":", roster.version);
                DismissClickListener noListener = new DismissClickListener(1);
                params.i = "No";
                params.j = noListener;
                RosterDialogListener yesListener = new RosterDialogListener(this, roster, 0);
                params.g = "Yes";
                params.h = yesListener;
                builder.g().show();
                return;
            }
            // Shows all rosters. It is reached by stepping back from an entries list.
            case 113344: {
                RostersAdapter adapter = new RostersAdapter(this, sharedHandler);
                this.recyclerView.setAdapter(adapter);
                this.setTitle(this.getString(R.string.diag_rosters));
                return;
            }
            // Shows the entries of the roster carried in message.obj.
            case 114455: {
                Roster roster = (Roster) message.obj;
                RosterEntriesAdapter adapter = new RosterEntriesAdapter(this, roster, sharedHandler);
                this.recyclerView.setAdapter(adapter);
                this.setTitle(this.getString(R.string.diag_entries));
                return;
            }
            case 114466: {
                // Wipes every roster in the "client" group with no confirmation dialog, then posts
                // an AppRunnable to the app's main handler and closes this screen.
                NautilusApp clientApp = (NautilusApp) NautilusApp.instance.clientStore.application;
                ArrayList rosters = clientApp.database.getRostersInGroup("client");
                int size = rosters.size();
                int index = 0;
                while (index < size) {
                    Object item = rosters.get(index);
                    index++;
                    Roster roster = (Roster) item;

                    // A logging failure is swallowed, so it can never stop the wipe of the
                    // remaining rosters.
                    try {
                        Logger.log(21, null, "Wipe group 'client'; name: " + roster.name + "; version: " + roster.version + "; health: " + roster.health + "; requested by diagnostics screen");
                    } catch (Throwable ignored) {
                    }

                    roster.wipe(clientApp);
                }

                NautilusApp app = NautilusApp.instance;
                app.mainHandler.post(new AppRunnable(app, 0));
                this.finish();
                return;
            }
            case 114477: {
                Roster roster = (Roster) message.obj;
                g5 builder = new g5(this, android.R.style.Theme_Material_Dialog_Alert);
                d5 params = (d5) builder.h;
                params.d = "Wipe this roster?";
                params.f = FormattingUtil.concat(roster.name, ":", roster.version);
                DismissClickListener noListener = new DismissClickListener(2);
                params.i = "No";
                params.j = noListener;
                RosterDialogListener yesListener = new RosterDialogListener(this, roster, 1);
                params.g = "Yes";
                params.h = yesListener;
                builder.g().show();
                return;
            }
            case 114488: {
                CachedResponse entry = (CachedResponse) message.obj;
                g5 builder = new g5(this, android.R.style.Theme_Material_Dialog_Alert);
                d5 params = (d5) builder.h;
                params.d = "Wipe this roster entry?";
                params.f = entry.url;
                DismissClickListener noListener = new DismissClickListener(3);
                params.i = "No";
                params.j = noListener;
                DiagnosticsDialogListener yesListener = new DiagnosticsDialogListener(this, entry, 0);
                params.g = "Yes";
                params.h = yesListener;
                builder.g().show();
                return;
            }
            // Simulated interference for testing. Resets the detector's counters and builds a
            // response carrying Via and X-Cache headers, as a proxy would add. Then feeds it nine
            // timeouts and asks the detector to report.
            case 115599: {
                ProxyInterferenceDetector detector = new ProxyInterferenceDetector(this);
                detector.repeatedCutoffCount = 0;
                detector.dropCount = 0;
                detector.lastCutoffPosition = -1L;
                detector.totalDrops = 0;
                detector.interferenceException = null;
                Uri uri = Uri.parse("https://example.com/audio.mp3");
                hr1[] headers = new hr1[2];
                List viaValues = l50.y("1.1 proxy.example.com");
                headers[0] = new hr1("Via", viaValues);
                List cacheValues = l50.y("HIT");
                headers[1] = new hr1("X-Cache", cacheValues);
                // LinkedHashMap keeps the two headers in insertion order.
                Map responseHeaders = new LinkedHashMap<>(d81.V(2));
                for (int headerIndex = 0; headerIndex < 2; headerIndex++) {
                    hr1 header = headers[headerIndex];
                    responseHeaders.put(header.f, header.g);
                }

                // Feeds a series of proxied load timeouts to the detector.
                for (int attempt = 0; attempt < 9; attempt++) {
                    w51 loadEvent = new w51(new d40(uri), uri, responseHeaders, SystemClock.elapsedRealtime(), 32768L);
                    SocketTimeoutException timeout = new SocketTimeoutException("Simulated Proxy Timeout");
                    ni2 timeline;
                    detector.d(
                            new p5(
                                    SystemClock.elapsedRealtime(),
                                    timeline = ri2.a,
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
                            new sd1(0, 0, null, 0L, 0L),
                            timeout,
                            false
                    );

                }

                detector.reportInterference();
                NautilusApp.instance.showDoneToast("Simulated Proxy Interference");
                return;
            }
            // Any code without its own case, including 112233, returns to the main list.
            default: {
                DiagnosticsAdapter adapter = new DiagnosticsAdapter(this, sharedHandler);
                this.recyclerView.setAdapter(adapter);
                this.setTitle(this.getString(R.string.diagnostics));
                return;
            }
        }

    }

    /**
     * Deletes the secondary file, then the data file, each only when set and present. A null entry
     * does nothing. delete() results are ignored, so a failed delete goes unnoticed.
     */
    public static void deleteFiles(CachedResponse entry) {
        if (entry != null) {
            entry.hasSecondaryFile();
            File secondaryFile = entry.secondaryFile;
            if (secondaryFile != null && secondaryFile.exists()) {
                entry.hasSecondaryFile();
                entry.secondaryFile.delete();
            }

            entry.hasPrimaryFile();
            File dataFile = entry.dataFile;
            if (dataFile != null && dataFile.exists()) {
                dataFile.delete();
            }
        }

    }

}
