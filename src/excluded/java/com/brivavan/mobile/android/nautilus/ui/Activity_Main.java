/*
 * Drives Activity_Main's window, fragment, back-navigation, Play services and receiver setup
 * through short-named classes. The three window methods share one shape: wrap a view in rf1, pick
 * kv2, jv2, hv2 or gv2 by SDK level (35 and up, 30 to 34, 26 to 29, below 26), then call methods
 * on the resulting l50. The two task methods get a k53 from the shared rr0.d instance and attach
 * ActivityCallback listeners that carry this activity, with dh2.a as the executor. Back handling
 * uses the platform dispatcher from API 33 and the dispatcher from h() below it.
 */
package com.brivavan.mobile.android.nautilus.ui;

// Lines of Activity_Main that stay out of the build (the live class is in src/main/java). The
// first group has no use or no known meaning; the second group is the library-internal code that
// the live class replaced with the public AndroidX / Play services calls.

import android.view.View;
import android.view.Window;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;

import java.util.concurrent.Executor;

import unnamed.ActivityCallback;
import unnamed.BackCallback;
import unnamed.BackDispatcherCompat;
import unnamed.ContextHelper;
import unnamed.DeviceState;
import unnamed.ListenerGroup;
import unnamed.PendingFragment;
import unnamed.StatusBarHelper;
import unnamed.WindowAttributesHelper;
import unnamed.dh2;
import unnamed.dq1;
import unnamed.ej0;
import unnamed.eq1;
import unnamed.gv2;
import unnamed.hv2;
import unnamed.i53;
import unnamed.iq1;
import unnamed.j33;
import unnamed.jv2;
import unnamed.k4;
import unnamed.k53;
import unnamed.kl;
import unnamed.kv2;
import unnamed.l50;
import unnamed.l61;
import unnamed.nq1;
import unnamed.o6;
import unnamed.or0;
import unnamed.pr0;
import unnamed.qq1;
import unnamed.rf1;
import unnamed.rr0;
import unnamed.sr0;
import unnamed.ti;
import unnamed.tk2;
import unnamed.w62;
import unnamed.xr0;
import unnamed.z32;
import unnamed.za;

/**
 * Every method here reads or writes state of this activity, such as nautilusApp, layoutView,
 * authFragment and the two receivers, and none of them returns a value.
 */
public class Activity_Main extends a7 {
    // Never used.
    public PendingFragment pendingTask = null;

    // From showBifocalHolder: the meaning of k4.j() (media session) is unknown.
    public final void showBifocalHolder() {
        // nautilusApp is dereferenced with no null check, so it must be set before this method
        // runs; only the service and its session are guarded.
        NautilusApp nautilusApp = this.nautilusApp;
            // Either the media service or its session may be null, and either case skips this
            // call.
            NautilusMediaLibraryService mediaService = nautilusApp.mediaService;
            if (mediaService != null) {
                k4 session = mediaService.session;
                if (session != null) {
                    session.j();
                }
            }
    }

    // From checkPlayServices: an unused local.
    public final void checkPlayServices(boolean shouldWarn) {
            int errorCode = xr0.e;
    }

    // ---- Replaced by the public API in the live class ----

    // applyStatusBarTint (WindowCompat.getInsetsController, setAppearanceLight*Bars)
    public final void applyStatusBarTint(Window window, View decorView, boolean topDark, boolean dark) {
                    // Declared unassigned; each SDK branch below assigns it exactly once, so no
                    // path leaves it unset.
                    l50 controller;
                    // The decorView argument is replaced here by the window's own decor view, so
                    // rf1 always wraps that view whatever the caller passed.
                    decorView = window.getDecorView();
                    rf1 viewController = new rf1(decorView);
                    // Thresholds are tested from newest down, so on API 31 the 30 branch wins and
                    // every SDK level matches exactly one branch.
                    if (Build.VERSION.SDK_INT >= 35) {
                        controller = new kv2(window, viewController);
                    } else if (Build.VERSION.SDK_INT >= 30) {
                        controller = new jv2(window, viewController);
                    } else if (Build.VERSION.SDK_INT >= 26) {
                        controller = new hv2(window, viewController);
                    } else {
                        controller = new gv2(window, viewController);
                    }
                    // Both calls get the negation of their flag: topDark true passes false to K,
                    // and dark false passes true to J.
                    controller.K(!topDark);
                    controller.J(!dark);
                    // Greater than 34 is the same bound as the 35 branch above, so the helper runs
                    // only where kv2 was chosen.
                    if (Build.VERSION.SDK_INT > 34) {
                        StatusBarHelper.setSystemBarsTransparent(window);
                    }
    }

    // applyImmersiveMode (hide(systemBars()), BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
    public final void applyImmersiveMode() {
                l50 controller;
                // Below API 35 the decor is first told not to fit system windows; from 35 on this
                // step is skipped and only the controller calls run.
                if (Build.VERSION.SDK_INT < 35) {
                    DeviceState.setDecorFitsSystemWindows(getWindow(), false);
                }
                Window window = getWindow();
                // Unlike applyStatusBarTint, the controller here wraps the activity's layoutView
                // rather than the window's decor view.
                View view = this.layoutView;
                rf1 viewController = new rf1(view);
                if (Build.VERSION.SDK_INT >= 35) {
                    controller = new kv2(window, viewController);
                } else if (Build.VERSION.SDK_INT >= 30) {
                    controller = new jv2(window, viewController);
                } else if (Build.VERSION.SDK_INT >= 26) {
                    controller = new hv2(window, viewController);
                } else {
                    controller = new gv2(window, viewController);
                }
                // q receives 519, the same value applyWindowFlags hands to M; changing one without
                // the other makes the two methods act on different values.
                controller.q(519);
                controller.L();
    }

    // applyWindowFlags (show(systemBars()))
    public final void applyWindowFlags() {
        l50 controller;
        if (Build.VERSION.SDK_INT < 35) {
            DeviceState.setDecorFitsSystemWindows(getWindow(), false);
        }
        Window window = getWindow();
        View view = this.layoutView;
        rf1 viewController = new rf1(view);
        if (Build.VERSION.SDK_INT >= 35) {
            controller = new kv2(window, viewController);
        } else if (Build.VERSION.SDK_INT >= 30) {
            controller = new jv2(window, viewController);
        } else {
            // The ternary is the same 26 split that applyImmersiveMode writes as two else-if
            // branches.
            controller = Build.VERSION.SDK_INT >= 26 ? new hv2(window, viewController) : new gv2(window, viewController);
        }
        controller.M(519);
    }

    // hideAuthFragment (FragmentManager.beginTransaction ... executePendingTransactions)
    public final void hideAuthFragment() {
            // j() supplies the manager that both builds the ti and is flushed at the end with
            // y(true) and then D().
            d supportFragmentManager = j();
            ti transaction = new ti(supportFragmentManager);
            // b and c take the slide_up and slide_down animators, and d_2 and e are zeroed, all
            // before g receives authFragment and d(false) runs.
            transaction.b = R.animator.slide_up;
            transaction.c = R.animator.slide_down;
            transaction.d_2 = 0;
            transaction.e = 0;
            transaction.g(this.authFragment);
            transaction.d(false);
            supportFragmentManager.y(true);
            supportFragmentManager.D();
    }

    // onCreate (OnBackInvokedDispatcher.registerOnBackInvokedCallback, OnBackPressedDispatcher.addCallback,
    // layoutInDisplayCutoutMode)
    public final void onCreate(Bundle bundle) {
        // From API 33 the callback goes to the platform OnBackInvokedDispatcher, with BackCallback
        // given variant 1 and this activity.
        if (Build.VERSION.SDK_INT >= 33) {
            BackDispatcherCompat.registerCallback(getOnBackInvokedDispatcher(), new BackCallback(1, this));
        } else {
            // Below 33 the chain is ListenerGroup, then eq1 and dq1 built from it; the dq1 entry
            // joins the group's list a before w62.c hands it to the dispatcher's a().c.
            iq1 backDispatcher = h();
            ListenerGroup backCallback = new ListenerGroup(this, 1);
            eq1 callbackState = new eq1(backCallback, null);
            dq1 callbackEntry = new dq1(backCallback, callbackState);
            backCallback.a.add(callbackEntry);
            w62.c(backDispatcher.a().c, callbackEntry);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            // Applied only from API 28; the CLIENT_VIEW_FITS_SYSTEM_WINDOWS boolean resource picks
            // 2 when true and 1 when false.
            WindowAttributesHelper.setCutoutMode(getWindow().getAttributes(), getResources().getBoolean(R.bool.CLIENT_VIEW_FITS_SYSTEM_WINDOWS) ? 2 : 1);
        }
    }

    // checkPlayServices (GoogleApiAvailability, Task listeners)
    public final void checkPlayServicesTask(boolean shouldWarn) {
        // rr0.d is a shared instance; c(this) below returns the k53 that both listeners attach to.
        rr0 availability = rr0.d;
        int availabilityStatus = availability.b(this, sr0.a);
                k53 availabilityTask = availability.c(this);
                // shouldWarn reaches only the ResultHandler; the failure callback,
                // ActivityCallback variant 1, never sees it.
                availabilityTask.a(new ResultHandler(0, this, shouldWarn));
                ActivityCallback failureCallback = new ActivityCallback(this, 1);
                availabilityTask.c(dh2.a, failureCallback);
    }

    // requestLocation (LocationServices.getFusedLocationProviderClient(this).getLastLocation())
    public final void requestLocation() {
                // The request is built only when rr0.d.b, checked against the application rather
                // than this activity, gives 0; any other code leaves the method doing nothing.
                if (rr0.d.b(this.nautilusApp, sr0.a) == 0) {
                    int locationApiCode = l61.a;
                    // ej0 takes this activity twice plus three shared values: ej0.n, o6.a and
                    // or0.c.
                    pr0 locationClient = new ej0(this, this, ej0.n, o6.a, or0.c);
                    kl requestBuilder = kl.b();
                    // The builder's d and b are set to tk2.g and 2414 before a() builds the
                    // request passed to b(0, ...).
                    requestBuilder.d = tk2.g;
                    requestBuilder.b = 2414;
                    k53 locationTask = locationClient.b(0, requestBuilder.a());
                    ActivityCallback successCallback = new ActivityCallback(this, 2);
                    za listenerQueue = locationTask.b;
                    z32 mainExecutor = dh2.a;
                    // Listeners are bound to this activity's lifecycle
                    j33 successEntry = new j33((Executor) mainExecutor, (qq1) successCallback);
                    // Each entry goes on the task's queue, is then registered with i53.j(this).k,
                    // and q() runs after each; the success entry is registered first.
                    listenerQueue.b(successEntry);
                    i53.j(this).k(successEntry);
                    locationTask.q();
                    ActivityCallback failureCallback = new ActivityCallback(this, 0);
                    j33 failureEntry = new j33((Executor) mainExecutor, (nq1) failureCallback);
                    listenerQueue.b(failureEntry);
                    i53.j(this).k(failureEntry);
                    locationTask.q();
                    return;
                }
    }

    // onStart (ContextCompat.registerReceiver)
    public final void onStart() {
        // Both receivers register with the same intentFilter, so each one gets every intent that
        // filter matches.
        ContextHelper.registerReceiver(this, downloadReceiver, intentFilter);
        ContextHelper.registerReceiver(this, powerSaveReceiver, intentFilter);
    }
}
