/*
 * Executor whose mode sets the behaviour: mode 0 hands tasks to a shared task executor, mode 1
 * runs them on the calling thread, and any other mode drops them.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class SwitchExecutor implements Executor {
    public final int mode;

    public SwitchExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                TaskExecutorHolder.getInstance().executors.executor.execute(runnable);
                return;
            case 1:
                runnable.run();
                return;
            default:
                return;
        }
    }

    private final void throwForBackpressure(Runnable runnable) {
    }
}
