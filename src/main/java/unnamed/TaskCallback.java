/*
 * Completion listener for a review-info request. On success, the returned ReviewInfo and the
 * stored activity go to launchReviewFlow; on failure, only the task's exception is logged.
 */
package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/**
 * Kind 5, feedback:store:rate: once the in-app review flow has been requested, launches it over
 * the activity; a failed request is logged.
 */
public final class TaskCallback implements OnCompleteListener<ReviewInfo> {
    public final int kind;
    public final ReviewManager manager;
    public final Activity activity;

    public TaskCallback(int kind, ReviewManager manager, Activity activity) {
        this.kind = kind;
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void onComplete(@NonNull Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // The task returned by launchReviewFlow is discarded, so whether a review was actually
            // shown is never observed; the stored activity must still be alive when this runs.
            this.manager.launchReviewFlow(this.activity, task.getResult());
        } else {
            Logger.error(8202, task.getException());
        }
    }
}
