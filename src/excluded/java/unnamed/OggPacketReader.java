package unnamed;

import java.io.EOFException;

/**
 * Assembles Ogg packets from page segments. A packet is a run of lacing values that ends with one
 * below 255, and it may continue onto the next page.
 */
public final class OggPacketReader {
  public final PageHeader pageHeader;
  public final PayloadBuffer payloadBuffer;
  public boolean endOfPacket;
  public int currentSegment;
  public int lacingOffset;

  public OggPacketReader() {
    pageHeader = new PageHeader();

    // The largest packet length is the maximum per-segment length (255) times the maximum number of
    // segments (255).
    payloadBuffer = new PayloadBuffer(0, new byte[255 * 255]);

    // -1 means "at the start of a page", so the first populate call reads a page header before any
    // segment.
    currentSegment = -1;
  }

  public final boolean populate(InputReader input)
      throws EOFException, ParsingException {
    Assertions.checkArgument(input != null);

    // The previous call returned a whole packet, so the buffer is emptied before the next packet
    // is assembled.
    if (endOfPacket) {
      endOfPacket = false;
      payloadBuffer.reset(0);
    }

    while (!endOfPacket) {
      if (currentSegment < 0) {
        // We're at the start of a page.
        if (!pageHeader.skipToNextPage(input, -1L)
            || !pageHeader.populate(input, true)) {
          return false;
        }
        int bytesToSkip = pageHeader.headerSize;
        int segmentIndex = 0;
        if ((pageHeader.type & 0x01) == 0x01) {
          // If we are in the middle of a packet spanning pages, skip the continued segment data.
          if (payloadBuffer.limit == 0) {
            // readSegmentLength(0) leaves in lacingOffset how many laces it summed, so reading
            // starts just after the skipped continuation.
            bytesToSkip += readSegmentLength(0);
            segmentIndex = lacingOffset;
          }
        }
        try {
          input.skipFully(bytesToSkip);
        } catch (EOFException e) {
          return false;
        }
        currentSegment = segmentIndex;
      }

      int segmentLength = readSegmentLength(currentSegment);
      // lacingOffset was set by the readSegmentLength call above, so this points past the last
      // lace just consumed.
      int newCurrentSegment = currentSegment + lacingOffset;
      if (segmentLength > 0) {
        payloadBuffer.ensureCapacity(payloadBuffer.limit + segmentLength);
        try {
          input.readFully(payloadBuffer.data, payloadBuffer.limit, segmentLength);
        } catch (EOFException e) {
          return false;
        }
        payloadBuffer.setLimit(payloadBuffer.limit + segmentLength);
        // A final lace of 255 means the packet goes on. For example, laces 255, 255, 10 make one
        // 520-byte packet.
        endOfPacket = pageHeader.laces[newCurrentSegment - 1] != 255;
      }
      // Once the last segment of the page is consumed, the next read starts a new page.
      if (newCurrentSegment == pageHeader.pageSegmentCount) {
        newCurrentSegment = -1;
      }
      currentSegment = newCurrentSegment;
    }
    return true;
  }

  /**
   * Sums laces from index until one is below 255 or the page runs out. Returns 0 with lacingOffset
   * 0 when index is at or past pageSegmentCount.
   */
  public final int readSegmentLength(int index) {
    int segmentLength = 0;
    lacingOffset = 0;
    int segmentLengthIncrement;
    do {
      if (index + lacingOffset >= pageHeader.pageSegmentCount) {
        break;
      }
      segmentLengthIncrement = pageHeader.laces[index + lacingOffset++];
      segmentLength += segmentLengthIncrement;
    } while (segmentLengthIncrement == 255);

    return segmentLength;
  }
}
