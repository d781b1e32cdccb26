/*
 * A sink that consumes every written byte by skipping it in the source. Flush and close do
 * nothing, and b returns ui2.d.
 */
package unnamed;

public final class SkippingSink implements oa2 {

    @Override
    public final void x(Buffer2 source, long byteCount) {
        // Written data is discarded.
        source.skip(byteCount);
    }

    @Override
    public final void flush() {
    }

    @Override
    public final ui2 b() {
        return ui2.d;
    }

    @Override
    public final void close() {
    }
}
