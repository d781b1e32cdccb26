/*
 * Presents one media clock that forwards to either an internal standalone clock or at most one
 * renderer-supplied clock. enableRenderer registers a renderer's clock and seeds it with the
 * standalone clock's playback parameters. Parameter reads come from the renderer clock once one is
 * registered, and writes go to both clocks. Position and silence queries follow the
 * useStandaloneClock flag, not the presence of a renderer clock.
 */
package unnamed;

public final class MediaClockMultiplexer implements MediaClock {
    public RendererBase currentRenderer;
    public boolean hasStarted;
    public final ParametersListener listener;
    public MediaClock rendererClock;
    public final StandaloneClock standaloneClock;
    public boolean useStandaloneClock;

    public MediaClockMultiplexer(ParametersListener listener, TimeSource timeSource) {
        this.listener = listener;
        this.standaloneClock = new StandaloneClock(timeSource);
        this.useStandaloneClock = true;
    }

    public final void enableRenderer(RendererBase renderer) {
        MediaClock clock = renderer.getMediaClock();
        // A renderer without a clock, or re-enabling the clock already registered, changes
        // nothing.
        if (clock == null || clock == this.rendererClock) {
            return;
        }
        if (this.rendererClock != null) {
            // A second, different renderer clock is rejected; sneakyThrow lets the exception
            // escape without a throws clause.
            throw sneakyThrow(new RendererException(2, new IllegalStateException("Multiple renderer media clocks enabled."), 1000));
        }
        this.rendererClock = clock;
        this.currentRenderer = renderer;
        ((ClockRenderer) clock).setParameters(this.standaloneClock.parameters);
    }

    @Override
    public final PlaybackParams getParameters() {
        MediaClock clock = this.rendererClock;
        return clock != null ? clock.getParameters() : this.standaloneClock.parameters;
    }

    @Override
    public final void setParameters(PlaybackParams params) {
        MediaClock clock = this.rendererClock;
        if (clock != null) {
            clock.setParameters(params);
            // Reads back what the renderer clock actually stored, so the standalone clock matches
            // it even if the renderer adjusted the values.
            params = this.rendererClock.getParameters();
        }
        this.standaloneClock.setParameters(params);
    }

    @Override
    public final boolean hasSkippedSilence() {
        if (this.useStandaloneClock) {
            this.standaloneClock.getClass();
            return false;
        }
        MediaClock clock = this.rendererClock;
        // getClass() acts as a null check: it throws NullPointerException if the flag is off while
        // no renderer clock is set.
        clock.getClass();
        return clock.hasSkippedSilence();
    }

    @Override
    public final long getPositionUs() {
        if (this.useStandaloneClock) {
            return this.standaloneClock.getPositionUs();
        }
        MediaClock clock = this.rendererClock;
        clock.getClass();
        return clock.getPositionUs();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
