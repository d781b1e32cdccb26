/*
 * Reordering or inserting constants would shift the ordinals that NautilusPlayer's switches depend
 * on.
 */
package unnamed;

/**
 * The app's own player state, kept beside the Media3 player's. The ordinals are fixed: the switches
 * in NautilusPlayer read them.
 */
public enum PlaybackState {
    STATE_IDLE,
    STATE_ERROR,
    STATE_STOPPED,
    STATE_PAUSED,
    STATE_INITIALIZED,
    STATE_PREPARED,
    STATE_PREPARING,
    STATE_STARTED,
    STATE_COMPLETED
}
