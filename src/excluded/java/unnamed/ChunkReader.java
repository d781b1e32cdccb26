/*
 * Declares one read of bytes into a buffer range, returning an int.
 */
package unnamed;

public interface ChunkReader {
	int read(final byte[] buffer, final int offset, final int length) throws bv0, dy, ij0, in2, ky1, ma;
}
