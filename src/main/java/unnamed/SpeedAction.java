/*
 * Runnable that holds a player and a start flag; run reads the player's speed when it runs, not
 * when it is constructed.
 */
package unnamed;

/** Applies the player's requested speed on the task runner, then starts playback when asked. */
public final class SpeedAction implements Runnable {
    public final int kind;
    public final NautilusPlayer player;
    public final boolean start;

    public SpeedAction(int kind, NautilusPlayer player, boolean start) {
        this.kind = kind;
        this.player = player;
        this.start = start;
    }

    @Override
    public final void run() {
        try {
            // If setting the speed throws, startPlayback is skipped and the error is only logged.
            player.player.setPlaybackSpeed(player.speed);
            if (start) {
                player.startPlayback();
            }
        } catch (Throwable t) {
            Logger.error(1235, t);
        }
    }
}
