/*
 * Hosts one of the app's shared web views: the blank "bifocal" view or the main view, chosen by
 * the fragment's container id. onCreateView inflates the layout and attaches the shared view.
 * onDestroyView detaches it again, so a later fragment instance can host the same view.
 * publishVisibility posts a foreground or background event on EventBus to the matching side. When
 * the bifocal fragment resumes, it refreshes media playback state and milestones.
 */
package com.brivavan.mobile.android.nautilus.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.sora.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import unnamed.BifocalEvent;
import unnamed.ClientEvent;
import unnamed.Logger;
import unnamed.MilestoneTracker;
import unnamed.NautilusWebView;

public class Fragment_WebView extends Fragment {
    public NautilusWebView webView = null;
    public FrameLayout webViewHolder = null;
    public ProgressBar progressBar = null;
    public View rootView = null;
    public boolean restored = false;
    public boolean bifocal = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // A saved state means the view already showed a page, and this flag stops the root URL
        // from being loaded over it.
        restored = savedState != null;
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        // Bifocal mode is chosen by comparing the fragment id with the bifocal fragment id.
        attachWebView(getId() == R.id.fragment_webview_bifocal);
        return rootView;
    }

    public final void attachWebView(boolean attachBifocal) {
        bifocal = attachBifocal;
        progressBar = rootView.findViewById(R.id.progressBar);
        webViewHolder = rootView.findViewById(R.id.webViewHolder);
        // Emptying the holder first keeps it to a single child if attachWebView is called again.
        webViewHolder.removeAllViews();

        NautilusApp app = NautilusApp.instance;
        FragmentActivity host = getActivity();
        NautilusWebView webView;
        if (bifocal)
            webView = app.getOrCreateBlankWebView(host, progressBar, false);
        else
            webView = app.getOrCreateMainWebView(host, progressBar, false);

        this.webView = webView;
        // A view can have only one parent. onDestroyView() detaches it from this holder on the way out.
        webViewHolder.addView(this.webView);

        // Only the main view loads the root URL, and only when it has no page and the fragment is
        // not being restored.
        if (!bifocal && this.webView.getUrl() == null && !restored) {
            String url = getString(R.string.root_url);
            this.webView.loadUrl(url);
        }
    }

    /**
     * Example: a visible bifocal fragment posts a BifocalEvent named "bifocal:view:foreground"
     * with dest "bifocal". Errors are ignored.
     */
    public final void publishVisibility(boolean visible) {
        try {
            String name = bifocal ? "bifocal" : "client";
            String view = visible ? "foreground" : "background";
            String eventName = name + ":view:" + view;
            JSONObject eventData = new JSONObject();
            eventData.accumulate("name", eventName);
            eventData.accumulate("dest", bifocal ? "bifocal" : "client");

            if (bifocal) {
                BifocalEvent event = new BifocalEvent(eventData);
                EventBus.getDefault().post(event);
            }
            else {
                ClientEvent event = new ClientEvent(eventData);
                EventBus.getDefault().post(event);
            }

            Logger.log(0, null, "visibility change: " + eventName + ", app visible: " + NautilusApp.instance.appVisible);
        }
        catch(Throwable e) {
            // Noop
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only the bifocal side has media state to refresh, and a null mediaService means there is
        // nothing to report.
        if (bifocal && NautilusApp.instance.mediaService != null) {
            NautilusApp.instance.mediaService.reportPlaybackState();
            MilestoneTracker milestones = NautilusApp.instance.mediaService.milestones;
            if (milestones != null) {
                milestones.refresh();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDestroyView() {
        // The parent check keeps this fragment from detaching the shared view from a holder that
        // belongs to another fragment.
        if (webView.getParent() == webViewHolder)
            webView.detachFromParent();
        super.onDestroyView();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
