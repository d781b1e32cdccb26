/*
 * Carries up to four untyped arguments and a kind, so one Runnable class can run different shell
 * jobs on an executor. run casts the arguments to the types the chosen kind expects, so a mismatch
 * throws a ClassCastException before any work is done. Routing posts most messages on the default
 * EventBus for subscribers, and preparation reports its outcome only through the callback.
 */
package unnamed;

import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Runs one shell task chosen by kind. Kind 16 routes a shell message from the page by its category
 * (PlatformBridge.dispatchMessage): (bridge, name, json, category). Kind 13 prepares an open book
 * for playback on the media service's executor: (book, type, service, callback).
 */
public final class MessageTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public MessageTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 13:
                prepare((OpenBookLoader) first, (PrepareType) second, (NautilusMediaLibraryService) third, (PrepareCallback) fourth);
                return;
            case 16:
                route((PlatformBridge) first, (String) second, (JSONObject) third, (String) fourth);
                return;
            default:
                Logger.log(0, null, "MessageTask unknown kind " + kind);
        }
    }

    /**
     * The shell's own handlers first; the activity's messages go out as ShellEvent (it is
     * registered while started), nav messages as EventEnvelope, audioproxy ones to the media
     * service as AudioProxyEvent.
     */
    private static void route(PlatformBridge bridge, String name, JSONObject json, String category) {
        try {
            EventBus bus = EventBus.getDefault();
            // A null category throws here and is logged like any other failure below.
            switch (category) {
                case "environment":
                    // Environment and diagnostics messages are handled entirely inside the bridge;
                    // nothing is posted for them.
                    bridge.handleEnvironment(name, json);
                    return;
                case "surface":
                    // handleSurface keeps the tint in pendingAck, which the activity re-applies on start.
                    bridge.handleSurface(name, json);
                    // Posted after handleSurface, so the bridge state is already updated when
                    // subscribers react.
                    bus.post(new ShellEvent(json));
                    return;
                case "diagnostics":
                    bridge.handleDiagnostics(name, json);
                    return;
                case "haptic":
                    // The message name itself is passed as the haptic effect.
                    bridge.app.performHaptic(name);
                    return;
                case "audioproxy":
                    // The reader's play/pause/stop tell the activity whether its audio is paused,
                    // which keeps the screen on while the bifocal view shows (startScreenTimer).
                    if (name.equals("audioproxy:pause") || name.equals("audioproxy:play") || name.equals("audioproxy:stop")) {
                        // Example: audioproxy:pause sets paused to true, while play and stop set
                        // it to false. Other audioproxy names leave it unchanged but are still
                        // posted.
                        bridge.paused = name.equals("audioproxy:pause");
                    }
                    bus.post(new AudioProxyEvent(json));
                    return;
                case "nav":
                    bus.post(new EventEnvelope(json));
                    return;
                case "bifocal":
                    if (name.equals("bifocal:view:open")) {
                        // bifocal:view:open is handled by the app and is not posted; other bifocal
                        // names go to the activity.
                        bridge.app.handleBifocalOpen(json);
                        return;
                    }
                    bus.post(new ShellEvent(json));
                    return;
                case "auth":
                case "client":
                case "geolocation":
                case "ui":
                case "platform":
                case "feedback":
                case "notifier":
                    // All of these categories share the ShellEvent type, so the event type alone
                    // does not tell them apart.
                    bus.post(new ShellEvent(json));
                    return;
                default:
                    Logger.log(0, null, "No handler for shell message " + name);
            }
        } catch (Throwable t) {
            // A failing handler is only logged, and the next message is still routed.
            Logger.error(3001, t);
        }
    }

    /**
     * Picks the part and the position to start from: the newer of the stored "possession:position"
     * and the server's; without either, the first part from its start.
     */
    private static void prepare(OpenBookLoader book, PrepareType type, NautilusMediaLibraryService service, PrepareCallback callback) {
        try {
            // An empty book fails at once, before any position lookup or network call.
            if (book.spineItems.isEmpty()) {
                callback.onFailed("openbook has no parts: " + book.url);
                return;
            }
            ReadingPosition position = book.loadLocalPosition();
            ReadingPosition remote = book.fetchPossessionFromServer();
            // Example: a local timestamp of 100 and a server timestamp of 200 pick the server
            // position, while equal timestamps keep the local one. With no local position, any
            // server position wins.
            if (remote != null && (position == null || remote.timestamp > position.timestamp)) {
                position = remote;
            }
            int index = 0;
            long offset = 0;
            if (position != null) {
                // Parts are matched by spinePosition, not by list index. If no part matches,
                // playback starts at part 0 and offset 0, and the stored offset is ignored.
                for (int i = 0; i < book.spineItems.size(); i++) {
                    if (((PlaylistPart) book.spineItems.get(i)).spinePosition == position.spinePosition) {
                        index = i;
                        // A negative stored offset is clamped to 0.
                        offset = Math.max(0, position.offset);
                        break;
                    }
                }
            }
            callback.onPrepared(index, offset);
        } catch (Throwable t) {
            Logger.error(7012, t);
            // Failures, including ones from the position lookups, reach the callback as the
            // throwable's text, so the caller hears back even when loading fails.
            callback.onFailed(String.valueOf(t));
        }
    }
}
