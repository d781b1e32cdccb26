/*
 * An uncaught exception handler that logs each exception to Logger with code 900, whatever the
 * thread.
 */
package unnamed;

public final class CrashReportingHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(Thread source, Throwable exception) {
        Logger.logException(900, exception);
    }
}
