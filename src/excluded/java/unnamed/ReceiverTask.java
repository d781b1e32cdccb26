/*
 * Runnable that registers or unregisters the owner's receiver on the owner's context when run,
 * casting those two owner fields to Context and BecomingNoisyReceiver.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;

// Action 0 registers the becoming-noisy receiver; any other action unregisters it.
public final class ReceiverTask implements Runnable {
    public final int action;
    public final NoisyAudioMonitor owner;

    public ReceiverTask(NoisyAudioMonitor owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                Context context = (Context) this.owner.context;
                BecomingNoisyReceiver audioBecomingNoisyReceiver = (BecomingNoisyReceiver) this.owner.receiver;
                // The filter matches the audio-becoming-noisy broadcast, which Android sends when
                // audio output is about to switch to the device speaker.
                context.registerReceiver(audioBecomingNoisyReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
                return;
            default:
                ((Context) this.owner.context).unregisterReceiver((BecomingNoisyReceiver) this.owner.receiver);
                return;
        }
    }
}
