/*
 * Holds a non-null byte array in a serializable u23 subclass, passing 0 up.
 */
package unnamed;

import java.io.Serializable;

public final class ByteArrayData extends u23 implements Serializable {
	public final byte[] bytes;

	public ByteArrayData(final byte[] bytes) {
		super(0);
		bytes.getClass();
		this.bytes = bytes;
	}
}
