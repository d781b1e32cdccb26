/*
 * Declares a binder callback interface, since it extends IInterface. Every method takes an
 * IControllerCallback as its first argument, and all but onDisconnected also take an int seq. Each
 * method may throw RemoteException, so callers must be ready for the cross-process call to fail.
 * Bundle, Surface and IBinder arguments are the Android types that can cross a process boundary.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

public interface ISessionCallback extends IInterface {
    /**
     * Takes two ints after seq; the declaration fixes only their types and order, and
     * implementations must keep that order.
     */
    void onDurationChanged(IControllerCallback controller, int seq, int update) throws RemoteException;
    void onBuffering(IControllerCallback controller, int seq) throws RemoteException;
    void onLoadingChanged(IControllerCallback controller, int seq, boolean code) throws RemoteException;
    void onReady(IControllerCallback controller, int seq) throws RemoteException;
    void onIndexChanged(IControllerCallback controller, int seq, int type) throws RemoteException;
    void onNext(IControllerCallback controller, int seq) throws RemoteException;

    /**
     * Surface is Parcelable, so it can be passed along with the two ints across processes.
     */
    void onVideoSizeChanged(IControllerCallback controller, int seq, Surface iface, int flag1, int flag2) throws RemoteException;

    /**
     * A Bundle argument carries keyed values; anything placed in it must be parcelable to cross
     * the binder boundary.
     */
    void onPositionUpdated(IControllerCallback controller, int seq, Bundle bundle, long offset) throws RemoteException;

    void onCustomAction(IControllerCallback controller, int seq, Bundle bundle) throws RemoteException;

    void onCommandResult(IControllerCallback controller, int seq, int flags, Bundle bundle) throws RemoteException;

    /**
     * An IBinder argument passes a reference to a live binder object, not a copy, so the receiver
     * can call back through it.
     */
    void onSessionTokenChanged(IControllerCallback controller, int seq, IBinder binder) throws RemoteException;

    void onPlaybackModeChanged(IControllerCallback controller, int seq, boolean shuffled, int repeat) throws RemoteException;

    void onMediaButtonEvent(IControllerCallback controller, int seq) throws RemoteException;

    void onPlaybackStateChanged(IControllerCallback controller, int seq, int state, long offset) throws RemoteException;

    void onSeekToStart(IControllerCallback controller, int seq) throws RemoteException;

    void onFastForward(IControllerCallback controller, int seq) throws RemoteException;

    void onAudioAttributesChanged(IControllerCallback controller, int seq, int first, int second) throws RemoteException;

    void onRewind(IControllerCallback controller, int seq) throws RemoteException;

    /**
     * Takes three ints in total, seq included, then an IBinder; argument order must match on both
     * sides.
     */
    void onAuthenticated(IControllerCallback controller, int seq, int command, int eval, IBinder binder) throws RemoteException;

    void onInfoChanged(IControllerCallback controller, int seq, Bundle info) throws RemoteException;

    void onPlay(IControllerCallback controller, int seq) throws RemoteException;

    void onStop(IControllerCallback controller, int seq) throws RemoteException;

    void onSearchResult(IControllerCallback controller, int seq, Bundle query) throws RemoteException;

    void onMediaItemChanged(IControllerCallback controller, int seq, Bundle item, boolean isNext) throws RemoteException;

    void onVolumeScaled(IControllerCallback controller, int seq, float scale) throws RemoteException;

    void onExtrasChanged(IControllerCallback controller, int seq, Bundle bundle) throws RemoteException;

    void onPlaybackSpeedChanged(IControllerCallback controller, int seq, float speed) throws RemoteException;

    void onSkipToPrevious(IControllerCallback controller, int seq) throws RemoteException;

    void onRepeatEnabled(IControllerCallback controller, int seq, int enabled) throws RemoteException;

    void onErrorReported(IControllerCallback controller, int seq, Bundle bundle) throws RemoteException;

    /**
     * The only method without a seq argument; it takes just the controller.
     */
    void onDisconnected(IControllerCallback controller) throws RemoteException;

    /**
     * Combines an IBinder, an int and a long after seq.
     */
    void onConnectionRequested(IControllerCallback controller, int seq, IBinder binder, int baseVersion, long nextValue) throws RemoteException;

    void onTimelineChanged(IControllerCallback controller, int seq, int length, int timestamp) throws RemoteException;

    void onQueueChanged(IControllerCallback controller, int seq, Bundle item, boolean flag) throws RemoteException;

    void onMetadataChanged(IControllerCallback controller, int seq, Bundle item) throws RemoteException;

    void onSurfaceSet(IControllerCallback controller, int seq, Surface surface) throws RemoteException;

    /**
     * Takes two separate Bundles plus a boolean; their order in the call must match the
     * implementation.
     */
    void onBrowseResult(IControllerCallback controller, int seq, Bundle item1, Bundle item2, boolean flag) throws RemoteException;

    void onPause(IControllerCallback controller, int seq) throws RemoteException;

    void onPlaybackParamsChanged(IControllerCallback controller, int seq, Bundle playback) throws RemoteException;

    void onCaptioningEnabled(IControllerCallback controller, int seq, boolean code) throws RemoteException;

    void onTrackSelected(IControllerCallback controller, int seq, int actual) throws RemoteException;

    void onPrepared(IControllerCallback controller, int seq) throws RemoteException;

    void onSurfaceSizeChanged(IControllerCallback controller, int seq, int programCounter, int value) throws RemoteException;

    void onSkipToNext(IControllerCallback controller, int seq) throws RemoteException;

    void onMuteChanged(IControllerCallback controller, int seq, int value) throws RemoteException;

    void onPlaybackStopped(IControllerCallback controller, int seq) throws RemoteException;

    /**
     * Pairs an IBinder reference with a boolean.
     */
    void onChildrenLoaded(IControllerCallback controller, int seq, IBinder binder, boolean flag) throws RemoteException;

    void onSeekTo(IControllerCallback controller, int seq, long pos) throws RemoteException;

    void onShuffleModeChanged(IControllerCallback controller, int seq, boolean code) throws RemoteException;

    void onCustomCommandSent(IControllerCallback controller, int seq, int cat, Bundle callback) throws RemoteException;

    void onPlaybackResumed(IControllerCallback controller, int seq) throws RemoteException;

    void onRatingChanged(IControllerCallback controller, int seq, int mediaitem, int value) throws RemoteException;

    void onVolumeChanged(IControllerCallback controller, int seq, int level) throws RemoteException;

    void onSessionDestroyed(IControllerCallback controller, int seq) throws RemoteException;

    /**
     * Takes three ints after seq, the most plain int arguments of any method here.
     */
    void onPlaybackInfoChanged(IControllerCallback controller, int seq, int first, int second, int third) throws RemoteException;

    /**
     * Takes an int and then an IBinder after seq, in that order.
     */
    void onSessionConnected(IControllerCallback controller, int seq, int repeatMode, IBinder binder) throws RemoteException;

    void onRepeatModeChanged(IControllerCallback controller, int seq) throws RemoteException;
}
