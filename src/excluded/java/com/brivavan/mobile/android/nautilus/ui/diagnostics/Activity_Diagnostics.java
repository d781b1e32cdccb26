package com.brivavan.mobile.android.nautilus.ui.diagnostics;

// Lines of Activity_Diagnostics that stay out of the build (the live class is in src/main/java),
// in groups in the order they take in the class. They are AndroidX / AppCompat / Media3 / Kotlin
// internals (back dispatcher registration, the inlined setSupportActionBar, AlertDialog params,
// listOf / mapCapacity / Pair, LoadEventInfo, EventTime, MediaLoadData) and the names
// (CachedResponse, getRostersInGroup, health, FormattingUtil.concat, clientStore.application)
// for which the live class uses the public library calls and the project's names.

import android.app.Activity;
import android.os.Build;

import unnamed.a7;
import unnamed.BackInvokedHelper;
import unnamed.CachedResponse;
import unnamed.d40;
import unnamed.d5;
import unnamed.d81;
import unnamed.DiagnosticsBackCallback;
import unnamed.dq1;
import unnamed.eq1;
import unnamed.ErrorReporter;
import unnamed.eu2;
import unnamed.g5;
import unnamed.hr1;
import unnamed.iq1;
import unnamed.l50;
import unnamed.ni2;
import unnamed.nj2;
import unnamed.p5;
import unnamed.ri2;
import unnamed.sd1;
import unnamed.w51;
import unnamed.w62;
import unnamed.x7;
import unnamed.yb;
import unnamed.yy1;

public class Activity_Diagnostics extends a7 {

        yy1 adapter = this.recyclerView.getAdapter();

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

        LinearLayoutManager layoutManager = new LinearLayoutManager(1);
        layoutManager.c1(1);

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

                CachedResponse entry = (CachedResponse) message.obj;
                g5 builder = new g5(this, android.R.style.Theme_Material_Dialog_Alert);
                d5 params = (d5) builder.h;
                params.d = "Delete the file for this roster entry?";
                params.f = entry.url;

                params.i = "No";
                params.j = noListener;

                params.g = "Yes";
                params.h = yesListener;
                builder.g().show();

                g5 builder = new g5(this, android.R.style.Theme_Material_Dialog_Alert);
                d5 params = (d5) builder.h;
                params.d = "Delete all files for this roster?";
                params.f = FormattingUtil.concat(roster.name, ":", roster.version);

                params.i = "No";
                params.j = noListener;

                params.g = "Yes";
                params.h = yesListener;
                builder.g().show();

                NautilusApp clientApp = (NautilusApp) NautilusApp.instance.clientStore.application;
                ArrayList rosters = clientApp.database.getRostersInGroup("client");

                        Logger.log(21, null, "Wipe group 'client'; name: " + roster.name + "; version: " + roster.version + "; health: " + roster.health + "; requested by diagnostics screen");

                g5 builder = new g5(this, android.R.style.Theme_Material_Dialog_Alert);
                d5 params = (d5) builder.h;
                params.d = "Wipe this roster?";
                params.f = FormattingUtil.concat(roster.name, ":", roster.version);

                params.i = "No";
                params.j = noListener;

                params.g = "Yes";
                params.h = yesListener;
                builder.g().show();

                CachedResponse entry = (CachedResponse) message.obj;
                g5 builder = new g5(this, android.R.style.Theme_Material_Dialog_Alert);
                d5 params = (d5) builder.h;
                params.d = "Wipe this roster entry?";
                params.f = entry.url;

                params.i = "No";
                params.j = noListener;

                params.g = "Yes";
                params.h = yesListener;
                builder.g().show();

                hr1[] headers = new hr1[2];
                List viaValues = l50.y("1.1 proxy.example.com");
                headers[0] = new hr1("Via", viaValues);
                List cacheValues = l50.y("HIT");
                headers[1] = new hr1("X-Cache", cacheValues);

                Map responseHeaders = new LinkedHashMap<>(d81.V(2));

                    hr1 header = headers[headerIndex];
                    responseHeaders.put(header.f, header.g);

                    w51 loadEvent = new w51(new d40(uri), uri, responseHeaders, SystemClock.elapsedRealtime(), 32768L);

                    ni2 timeline;
                    detector.d(
                            new p5(

                                    timeline = ri2.a,

                            new sd1(0, 0, null, 0L, 0L),

    public static void deleteFiles(CachedResponse entry) {
