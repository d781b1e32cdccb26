/*
 * Builds a 32-character uppercase id. It packs the current seconds, the millisecond remainder, a
 * process-wide sequence and the process id as big-endian bytes, then appends 12 characters of a
 * per-process random seed. Because the seconds come first, the highest time bytes lead the string.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class SortableId {

  public static final String instanceSeed = Encoding.digestHex(UUID.randomUUID().toString() + System.currentTimeMillis());
  public static final AtomicLong sequence = new AtomicLong(0L);
  public final String value;

  public SortableId() {
    long time = (new Date()).getTime();
    // Example: 5123 ms gives 5 seconds and a remainder of 123 ms; the remainder always lies
    // between 0 and 999.
    long currTimeInSeconds = time / 1000L;
    long remainderInNanos = (time % 1000L);

    ByteBuffer secondsBuf = ByteBuffer.allocate(Integer.BYTES); // int (4 bytes)
    // Seconds are narrowed to int, which keeps only the low 32 bits.
    secondsBuf.putInt((int) currTimeInSeconds);
    // ByteBuffer already defaults to big-endian, so the bytes were written big-endian before this
    // call.
    secondsBuf.order(ByteOrder.BIG_ENDIAN);
    ((Buffer) secondsBuf).position(0);
    byte[] currTimeInSecondsBuf = secondsBuf.array();
    byte time_byte1 = currTimeInSecondsBuf[0];
    byte time_byte2 = currTimeInSecondsBuf[1];
    byte time_byte3 = currTimeInSecondsBuf[2];
    byte time_byte4 = currTimeInSecondsBuf[3];

    byte[] remainderBuf = toShortBytes(remainderInNanos);
    byte remainder_byte1 = remainderBuf[0];
    byte remainder_byte2 = remainderBuf[1];

    // Each instance takes the next sequence number, but only its low 16 bits are kept, so the
    // values repeat every 65536 ids; the pid below is cut to 16 bits the same way.
    long sequence = SortableId.sequence.incrementAndGet();
    byte[] sequenceArray = toShortBytes(sequence);
    byte sequence_byte1 = sequenceArray[0];
    byte sequence_byte2 = sequenceArray[1];
    byte[] pidBytes = toShortBytes(Integer.valueOf(android.os.Process.myPid()).shortValue());
    byte pid_byte1 = pidBytes[0];
    byte pid_byte2 = pidBytes[1];
    // seconds, milliseconds, sequence and pid bytes, followed by the per-process seed
    String encoded = Encoding.toHex(new byte[]{time_byte1, time_byte2, time_byte3, time_byte4, remainder_byte1, remainder_byte2, sequence_byte1, sequence_byte2, pid_byte1, pid_byte2});
    // The three slices rejoin the first 20 hex characters in their original order. With the 12
    // seed characters, the formatted result is exactly 32 characters.
    Object[] args = new Object[]{
        encoded.substring(0, 12),
        encoded.substring(12, 16),
        encoded.subSequence(16, 20),
        instanceSeed.substring(0, 12)};

    this.value = String.format(Locale.US, "%s%s%s%s", args)
        .toUpperCase(Locale.US);
  }

  /**
   * Keeps the low 16 bits in big-endian order. For example, 70000 (0x11170) becomes the bytes
   * 0x11, 0x70.
   */
  public static byte[] toShortBytes(long shortValue) {
    ByteBuffer length = ByteBuffer.allocate(Short.BYTES); // short (2 bytes)
    length.putShort((short) shortValue);
    length.order(ByteOrder.BIG_ENDIAN);
    ((Buffer) length).position(0);
    return length.array();
  }

  @Override
  public final String toString() {
    return this.value;
  }
}
