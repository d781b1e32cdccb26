package unnamed;

/**
 * The factory is itself a MediaSourceBase, so it can be used wherever one is expected.
 */
public interface SourceFactory extends MediaSourceBase {
    MediaSourceBase create(dz coroutineContext, int i, gm bufferOverflow);
}
