/*
 * Runnable that, when run, reports its payload and timestamp as event 26 through the player host's
 * dispatcher. If that payload is also the host's current target, it then notifies the host's
 * listeners with event 26 as well.
 */
package unnamed;

public final class DeferredEventTask implements Runnable {
    public final PlayerHolder host;
    public final Object payload;
    public final long timestamp;

    public DeferredEventTask(PlayerHolder playerHolder, Object payload, long timestamp) {
        this.host = playerHolder;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ServiceContext serviceContext = this.host.serviceContext;
        String value = StringConstants.value;
        PlayerHost playerHost = serviceContext.host;
        EventDispatcher eventDispatcher = playerHost.eventDispatcher;
        p5 eventInfo = eventDispatcher.currentEventInfo();
        eventDispatcher.dispatch(eventInfo, 26, new TimedPayloadEvent(eventInfo, this.payload, this.timestamp));
        // Identity comparison: listeners are told only when this exact object is still the current
        // target.
        if (playerHost.currentTarget == this.payload) {
            playerHost.listeners.sendEvent(26, new ListenerEvent(1));
        }
    }
}
