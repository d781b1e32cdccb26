/*
 * Maps the slice of a byte array at offset and length to a returned byte array.
 */
package unnamed;

public interface ByteTransform {

	abstract byte[] transform(byte[] input, int offset, int length);
}
