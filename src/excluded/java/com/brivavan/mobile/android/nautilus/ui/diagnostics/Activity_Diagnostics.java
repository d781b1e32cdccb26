package com.brivavan.mobile.android.nautilus.ui.diagnostics;

// Lines of Activity_Diagnostics that stay out of the build (the live class is in src/main/java),
// unchanged, each group headed by its first line number in the first commit. They are the
// obfuscated AndroidX / AppCompat / Media3 / Kotlin internals (back dispatcher registration, the
// inlined setSupportActionBar, AlertDialog params, listOf / mapCapacity / Pair, LoadEventInfo,
// EventTime, MediaLoadData) and the names (CachedResponse, getRostersInGroup, health,
// FormattingUtil.concat, clientStore.application) that the live class replaced with the public
// library calls and the project's names.

// first commit line 3
import android.app.Activity;

// first commit line 5
import android.os.Build;

// first commit line 27
import unnamed.a7;

// first commit line 29
import unnamed.BackInvokedHelper;
import unnamed.CachedResponse;
import unnamed.d40;
import unnamed.d5;
import unnamed.d81;

// first commit line 35
import unnamed.DiagnosticsBackCallback;

// first commit line 39
import unnamed.dq1;
import unnamed.eq1;
import unnamed.ErrorReporter;
import unnamed.eu2;

// first commit line 44
import unnamed.g5;
import unnamed.hr1;
import unnamed.iq1;
import unnamed.l50;

// first commit line 50
import unnamed.ni2;
import unnamed.nj2;
import unnamed.p5;

// first commit line 54
import unnamed.ri2;

// first commit line 59
import unnamed.sd1;
import unnamed.w51;
import unnamed.w62;
import unnamed.x7;
import unnamed.yb;
import unnamed.yy1;

// first commit line 70
public class Activity_Diagnostics extends a7 {

// first commit line 80
        yy1 adapter = this.recyclerView.getAdapter();

// first commit line 105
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

// first commit line 119
        LinearLayoutManager layoutManager = new LinearLayoutManager(1);
        layoutManager.c1(1);

// first commit line 123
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

// first commit line 136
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

// first commit line 219
                CachedResponse entry = (CachedResponse) message.obj;
                g5 builder = new g5(this, android.R.style.Theme_Material_Dialog_Alert);
                d5 params = (d5) builder.h;
                params.d = "Delete the file for this roster entry?";
                params.f = entry.url;

// first commit line 225
                params.i = "No";
                params.j = noListener;

// first commit line 228
                params.g = "Yes";
                params.h = yesListener;
                builder.g().show();

// first commit line 235
                g5 builder = new g5(this, android.R.style.Theme_Material_Dialog_Alert);
                d5 params = (d5) builder.h;
                params.d = "Delete all files for this roster?";
                params.f = FormattingUtil.concat(roster.name, ":", roster.version);

// first commit line 240
                params.i = "No";
                params.j = noListener;

// first commit line 243
                params.g = "Yes";
                params.h = yesListener;
                builder.g().show();

// first commit line 266
                NautilusApp clientApp = (NautilusApp) NautilusApp.instance.clientStore.application;
                ArrayList rosters = clientApp.database.getRostersInGroup("client");

// first commit line 278
                        Logger.log(21, null, "Wipe group 'client'; name: " + roster.name + "; version: " + roster.version + "; health: " + roster.health + "; requested by diagnostics screen");

// first commit line 292
                g5 builder = new g5(this, android.R.style.Theme_Material_Dialog_Alert);
                d5 params = (d5) builder.h;
                params.d = "Wipe this roster?";
                params.f = FormattingUtil.concat(roster.name, ":", roster.version);

// first commit line 297
                params.i = "No";
                params.j = noListener;

// first commit line 300
                params.g = "Yes";
                params.h = yesListener;
                builder.g().show();

// first commit line 306
                CachedResponse entry = (CachedResponse) message.obj;
                g5 builder = new g5(this, android.R.style.Theme_Material_Dialog_Alert);
                d5 params = (d5) builder.h;
                params.d = "Wipe this roster entry?";
                params.f = entry.url;

// first commit line 312
                params.i = "No";
                params.j = noListener;

// first commit line 315
                params.g = "Yes";
                params.h = yesListener;
                builder.g().show();

// first commit line 331
                hr1[] headers = new hr1[2];
                List viaValues = l50.y("1.1 proxy.example.com");
                headers[0] = new hr1("Via", viaValues);
                List cacheValues = l50.y("HIT");
                headers[1] = new hr1("X-Cache", cacheValues);

// first commit line 337
                Map responseHeaders = new LinkedHashMap<>(d81.V(2));

// first commit line 339
                    hr1 header = headers[headerIndex];
                    responseHeaders.put(header.f, header.g);

// first commit line 345
                    w51 loadEvent = new w51(new d40(uri), uri, responseHeaders, SystemClock.elapsedRealtime(), 32768L);

// first commit line 347
                    ni2 timeline;
                    detector.d(
                            new p5(

// first commit line 351
                                    timeline = ri2.a,

// first commit line 362
                            new sd1(0, 0, null, 0L, 0L),

// first commit line 388
    public static void deleteFiles(CachedResponse entry) {
