/*
 * Starts Activity_Main through Robolectric's full lifecycle and idles the main looper. It then
 * checks that NautilusApp.instance is the Robolectric application, that app.mainWebView exists and
 * sits somewhere inside the clientHolder view, and that its last loaded URL is root_url.
 */
package com.brivavan.mobile.android.nautilus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.brivavan.mobile.android.sora.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainScreenHoldsTheClientWebViewLoadingTheRootUrl() {
        Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        NautilusApp app = NautilusApp.instance;
        assertSame(RuntimeEnvironment.getApplication(), app);
        WebView client = app.mainWebView;
        assertNotNull(client);
        View holder = activity.findViewById(R.id.clientHolder);
        View parent = client;
        // Climbs the parent chain until it reaches the holder or a parent that is not a View, such
        // as the view root or null. Ending on the holder proves the nesting at any depth.
        while (parent != null && parent != holder) {
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        assertSame(holder, parent);
        assertEquals(app.getString(R.string.root_url), shadowOf(client).getLastLoadedUrl());
    }
}
