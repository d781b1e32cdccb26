/*
 * Finishes a fragment operation's animator once it ends. The container stops holding the animated
 * view, a hiding operation's target state is applied to that view, and then the completion
 * callback is signalled. A verbose FragmentManager log line follows last.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

public final class TransitionAnimatorListener extends AnimatorListenerAdapter {
    public final ViewGroup container;
    public final View view;
    public final boolean isHideOperation;
    public final FragmentOperation operation;
    public final AnimationEffect completionCallback;

    public TransitionAnimatorListener(
            ViewGroup container,
            View view,
            boolean isHideOperation,
            FragmentOperation operation,
            AnimationEffect completionCallback) {
        this.container = container;
        this.view = view;
        this.isHideOperation = isHideOperation;
        this.operation = operation;
        this.completionCallback = completionCallback;
    }

    @Override
    public final void onAnimationEnd(Animator anim) {
        final ViewGroup container = this.container;
        final View view = this.view;
        // endViewTransition lets the container drop a view it kept for the transition, such as one
        // already removed from it.
        container.endViewTransition(view);
        if (this.isHideOperation) {
            ViewStates.apply(view, this.operation.state);
        }
        // Runs after the state is applied, so the callback sees the view in its final state.
        this.completionCallback.complete();
        if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
            Log.v(
                    "FragmentManager",
                    "Animator from operation " + this.operation + " has ended.");
        }
    }
}
