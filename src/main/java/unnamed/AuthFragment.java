/*
 * Hosts the sign-in web view that Activity_Main shows and hides. prepare keeps the instance across
 * activity re-creation, and the texts and revealOnLoad are set from outside, before or after the
 * view exists. applyTexts copies the texts into the header whenever the view is created or
 * unhidden. While revealOnLoad is set, the first finished page sends an auth:view:reveal
 * ShellEvent through Activity_Main.onEvent, so a reveal takes the same route as a message from a
 * page. Cancel goes to Activity_Main.hideAuthFragment.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.brivavan.mobile.android.sora.R;

import java.util.Collections;

import org.json.JSONObject;

/**
 * The auth view (auth:view:*): a web view for a sign-in page with a title and a cancel action,
 * added hidden under the tag "fragAuth" and slid over the client when shown. With revealOnLoad it
 * shows itself once the page has loaded.
 */
public final class AuthFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view.
     */
    public WebView webView;
    public String titleText;
    public String cancelText;
    /**
     * Cleared by the first reveal it triggers, so later page loads in the same view do not reveal
     * it again.
     */
    public boolean revealOnLoad;
    public TextView titleView;
    public TextView cancelView;

    /**
     * Called once on a new fragment before it is added: the instance (and with it the texts and
     * the reveal flag) is kept when the activity is re-created, so the activity finds it again
     * by its tag.
     */
    @SuppressWarnings("deprecation")
    public final void prepare() {
        setRetainInstance(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View root = inflater.inflate(R.layout.fragment_auth, container, false);
        this.titleView = root.findViewById(R.id.authTitle);
        this.cancelView = root.findViewById(R.id.authCancel);
        this.cancelView.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            // getActivity gives null once the fragment is detached, and the instanceof check also
            // fails for null, so a tap then does nothing.
            if (activity instanceof Activity_Main) {
                ((Activity_Main) activity).hideAuthFragment();
            }
        });
        this.webView = root.findViewById(R.id.authWebView);
        WebSettings settings = this.webView.getSettings();
        // Applied to every new web view, because a retained fragment still builds a new view each
        // time the activity is re-created.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The first page loaded after auth:view:open reveals the view.
                if (revealOnLoad && isAdded() && isHidden()) {
                    revealOnLoad = false;
                    FragmentActivity activity = getActivity();
                    if (activity instanceof Activity_Main) {
                        // revealed as auth:view:reveal does
                        ((Activity_Main) activity).onEvent(new ShellEvent(new JSONObject(Collections.singletonMap("name", "auth:view:reveal"))));
                    }
                }
            }
        });
        // Texts that were set before the view existed are shown from here on.
        applyTexts();
        return root;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // auth:view:open sets the texts after the view exists, so they are shown when it is revealed.
        if (!hidden) {
            applyTexts();
        }
    }

    @Override
    public final void onDestroyView() {
        // destroy frees the web view's resources, and nulling the field keeps later calls away
        // from a destroyed view.
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroyView();
    }

    /** An empty text keeps what the view shows (the layout's "Cancel" for the cancel action). */
    public final void applyTexts() {
        if (this.titleView != null && !TextUtils.isEmpty(this.titleText)) {
            this.titleView.setText(this.titleText);
        }
        if (this.cancelView != null && !TextUtils.isEmpty(this.cancelText)) {
            this.cancelView.setText(this.cancelText);
        }
    }
}
