/*
 * A single class implements many one-method callback interfaces, and an int mode fixed at
 * construction selects what each method does. Different modes matter for different interfaces.
 * accept runs player commands or shuts down an executor, apply converts stream keys and track
 * configurations to and from Bundles, handleSession and notifyIndex act on session objects, and
 * invoke notifies state listeners. rankCodec and failWithError never read the mode, and queueList
 * does the same thing in both of its branches.
 */
package unnamed;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import androidx.media3.common.StreamKey;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public final class ModeDispatcher implements GenericCallback, SessionHandler, ListenerEvent, IndexNotifier, CodecRanker, ErrorResultFactory, GenericOperation, ListCommand {
    /**
     * Read by the switch in each method; no switch has a case for 23, the value set by the
     * two-argument constructor, so that instance always takes default branches.
     */
    public final int mode;

    public ModeDispatcher(int mode) {
        this.mode = mode;
    }

    @Override
    public void queueList(PlayerControl player, CallerInfo caller, List list) {
        // Both branches set the same item list, so the mode has no effect here.
        switch (this.mode) {
            case 25:
                player.setItems(list);
                return;
            default:
                player.setItems(list);
                return;
        }
    }

    @Override
    public void accept(Object obj) {
        switch (this.mode) {
            case 0:
                ((ExecutorService) obj).shutdown();
                return;
            case 14:
                ((PlayerControl) obj).play();
                return;
            case 15:
                ((PlayerControl) obj).pause();
                return;
            case 16:
                ((PlayerControl) obj).prepare();
                return;
            case 17:
                ((PlayerControl) obj).seekToDefaultPosition();
                return;
            case 18:
                ((PlayerControl) obj).seekToNext();
                return;
            case 19:
                ((PlayerControl) obj).seekToPrevious();
                return;
            case 20:
                ((PlayerControl) obj).seekToNextItem();
                return;
            case 21:
                ((PlayerControl) obj).seekToPreviousItem();
                return;
            case 22:
                ((PlayerControl) obj).seekBack();
                return;
            case 24:
                ((PlayerControl) obj).seekForward();
                return;
            case 27:
                ((PlayerControl) obj).stop();
                return;
            case 28:
                ((PlayerControl) obj).increaseVolume();
                return;
            default:
                ((PlayerControl) obj).decreaseVolume();
                return;
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.mode) {
            case 8:
                StreamKey streamKey = (StreamKey) obj;
                // getClass() serves as a null check on the input.
                streamKey.getClass();
                Bundle bundle = new Bundle();
                int i = streamKey.f;
                // Only non-zero fields are written, so zero values are simply absent; for example,
                // f=0, g=2, h=5 yields a Bundle with just the j and k entries.
                if (i != 0) {
                    bundle.putInt(StreamKey.i, i);
                }
                int i2 = streamKey.g;
                if (i2 != 0) {
                    bundle.putInt(StreamKey.j, i2);
                }
                int i3 = streamKey.h;
                if (i3 != 0) {
                    bundle.putInt(StreamKey.k, i3);
                }
                return bundle;
            case 9:
                TrackConfig config = (TrackConfig) obj;
                config.getClass();
                Bundle bundle2 = new Bundle();
                // The URI is always written, strings only when non-null and flag ints only when
                // non-zero.
                bundle2.putParcelable(TrackConfig.FIELD_URI, config.uri);
                String str = config.mimeType;
                if (str != null) {
                    bundle2.putString(TrackConfig.FIELD_MIME_TYPE, str);
                }
                String str2 = config.language;
                if (str2 != null) {
                    bundle2.putString(TrackConfig.FIELD_LANGUAGE, str2);
                }
                int i4 = config.selectionFlags;
                if (i4 != 0) {
                    bundle2.putInt(TrackConfig.FIELD_SELECTION_FLAGS, i4);
                }
                int i5 = config.roleFlags;
                if (i5 != 0) {
                    bundle2.putInt(TrackConfig.FIELD_ROLE_FLAGS, i5);
                }
                String str3 = config.label;
                if (str3 != null) {
                    bundle2.putString(TrackConfig.FIELD_LABEL, str3);
                }
                String str4 = config.id;
                if (str4 != null) {
                    bundle2.putString(TrackConfig.FIELD_ID, str4);
                }
                return bundle2;
            default:
                // Reverses mode 9: it rebuilds a TrackConfig from such a Bundle, where absent
                // flags read as 0 and absent strings as null.
                Bundle bundle3 = (Bundle) obj;
                Uri uri = (Uri) bundle3.getParcelable(TrackConfig.FIELD_URI);
                // The URI is required; a Bundle without it fails here with NullPointerException.
                uri.getClass();
                String string = bundle3.getString(TrackConfig.FIELD_MIME_TYPE);
                String string2 = bundle3.getString(TrackConfig.FIELD_LANGUAGE);
                int i6 = bundle3.getInt(TrackConfig.FIELD_SELECTION_FLAGS, 0);
                int i7 = bundle3.getInt(TrackConfig.FIELD_ROLE_FLAGS, 0);
                String string3 = bundle3.getString(TrackConfig.FIELD_LABEL);
                String string4 = bundle3.getString(TrackConfig.FIELD_ID);
                TrackConfigBuilder builder = new TrackConfigBuilder();
                builder.uri = uri;
                // The MIME type goes through MimeUtil.normalize rather than being copied as
                // stored.
                builder.mimeType = MimeUtil.normalize(string);
                builder.language = string2;
                builder.selectionFlags = i6;
                builder.roleFlags = i7;
                builder.label = string3;
                builder.id = string4;
                return new TrackConfig(builder);
        }
    }

    @Override
    public void handleSession(SessionState state) {
        int i = this.mode;
        boolean z = true;
        switch (i) {
            case 4:
                if (state.isActive()) {
                    SessionCore core = state.core;
                    core.getClass();
                    // The check passes only when the current thread's looper is the core handler's
                    // looper, so this mode must run on that handler's thread.
                    Assertions.checkState(Looper.myLooper() != core.handler.getLooper() ? false : z);
                    core.player.getClass();
                    return;
                }
                return;
            case 5:
                state.listeners.sendEvent(26, new EventMessage(1));
                return;
            case 6:
                SessionCore core2 = state.core;
                Objects.requireNonNull(core2);
                // Mode 6 defers its work by posting a task bound to the same core.
                core2.postTask(new TargetRunnable(23, core2));
                return;
            default:
                // Modes other than 4, 5 and 6 throw ClassCastException.
                throw new ClassCastException();
        }
    }

    @Override
    public void notifyIndex(IndexCallback callback, int i) throws RemoteException {
        // Only mode 12 forwards the index; mode 11 and the default merely null-check the callback.
        switch (this.mode) {
            case 11:
                callback.getClass();
                return;
            case 12:
                callback.onIndex(i);
                return;
            default:
                callback.getClass();
                return;
        }
    }

    @Override
    public int rankCodec(Object obj) {
        String str = ((CodecInfo) obj).name;
        // Names starting with OMX.google or c2.android rank 1, the listed raw audio decoder ranks
        // -1 below API 26, and all others rank 0; for example, c2.android.aac.decoder ranks 1.
        return (str.startsWith("OMX.google") || str.startsWith("c2.android")) ? 1 : (Build.VERSION.SDK_INT < 26 && str.equals("OMX.MTK.AUDIO.DECODER.RAW")) ? -1 : 0;
    }

    @Override
    public void invoke(Object obj) {
        // Mode 2 reports mode 1 to the listener; every other mode reports a level of 0.
        switch (this.mode) {
            case 2:
                ((StateListener) obj).onModeChanged(1);
                return;
            default:
                ((StateListener) obj).onLevelChanged(0.0f);
                return;
        }
    }

    @Override
    public Object failWithError(SessionHost host, CallerInfo caller, int i) {
        CommandQueue queue = host.queue;
        // The caller is attached to the host first. The returned future is already complete with
        // result code -6, whatever int is passed.
        host.attach(caller);
        queue.getClass();
        return ResultFutures.immediate(new CommandResult(-6));
    }

    /**
     * Neither argument is stored.
     */
    public ModeDispatcher(String str, ProgressMarker progressMarker) {
        this.mode = 23;
    }
}
