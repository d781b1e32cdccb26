package unnamed;

public final class CrashReportingHandler implements Thread.UncaughtExceptionHandler {

    /** The default handler this one replaced (the platform's, or Crashlytics'); may be null. */
    public final Thread.UncaughtExceptionHandler previous;

    public CrashReportingHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public final void uncaughtException(Thread source, Throwable exception) {
        // The exception is logged with code 900 and then handed on to the previous handler, so
        // crash reporting sees it and the process ends as it would without this handler.
        final int severity = 900;
        Logger.logException(severity, exception);
        if (this.previous != null) {
            this.previous.uncaughtException(source, exception);
        }
    }
}
