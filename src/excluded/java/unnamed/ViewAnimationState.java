/*
 * A mutable holder that groups a view with its tag, animator, listener, window id and transition.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.view.WindowId;

public final class ViewAnimationState {

    public View view;
    public String tag;
    public Animator animator;
    public kl2 listener;

    public WindowId windowId;
    public cl2 transition;
}
