/*
 * Runnable that starts the diagnostics activity from the application context, so it can run
 * without any activity in front.
 */
package unnamed;

import android.content.Intent;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.ui.diagnostics.Activity_Diagnostics;

/**
 * Opens the diagnostics screen from outside an activity (a new task); posted on the main thread
 * when there is no log to send by email.
 */
public final class ShowDiagnosticsTask implements Runnable {
    public final int kind;

    public ShowDiagnosticsTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        Intent intent = new Intent(NautilusApp.instance, Activity_Diagnostics.class);
        // The application context has no task of its own, so the new-task flag is required to
        // start an activity from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NautilusApp.instance.startActivity(intent);
    }
}
