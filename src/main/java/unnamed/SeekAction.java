/*
 * Carries a target position and a player in a Runnable, so the seek runs later through
 * NautilusPlayer.seekToPosition on whichever thread executes it.
 */
package unnamed;

/** A seek inside the current part, run on the task runner. */
public final class SeekAction implements Runnable {
    public final long position;
    public final NautilusPlayer player;

    public SeekAction(long position, NautilusPlayer player) {
        this.position = position;
        this.player = player;
    }

    @Override
    public final void run() {
        NautilusPlayer.seekToPosition(position, player);
    }
}
