/*
 * Delivers one fixed event object to whatever listener it is invoked with. The constructor that is
 * used sets the mode, and the mode decides whether the listener is cast to EventSink or to
 * StateListener.
 */
package unnamed;

public final class DispatchingConsumer implements ListenerEvent {
    public final int mode;
    public final EventData target;

    /**
     * The context argument is not retained; only the target event is kept, with mode 0.
     */
    public DispatchingConsumer(EventContext context, EventData target) {
        this.mode = 0;
        this.target = target;
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.mode) {
            case 0:
                EventSink eventSink = (EventSink) obj;
                EventData eventData = this.target;
                eventSink.onEvent(eventData);
                int type = eventData.type;
                return;
            default:
                ((StateListener) obj).onEvent(this.target);
                return;
        }
    }

    public DispatchingConsumer(EventData target) {
        this.mode = 1;
        this.target = target;
    }
}
