/*
 * Wraps a child sample stream so that reads respect the clipping window held by the
 * SampleTimeline. While that timeline has a pending discontinuity, isReady is false and reads and
 * skips return -3 without touching the child. Format reads get their encoder delay and padding
 * adjusted to the window. The first sample at or past endUs, or a -3 read taken while the buffered
 * position was Long.MIN_VALUE and the buffer was not waiting for keys, is replaced by a flags-4
 * buffer, and sentEos then repeats that buffer.
 */
package unnamed;

public final class ClippingSampleStream implements SampleStream {
  public final SampleTimeline clippingSource;
  public final SampleStream childStream;

  /**
   * Once set, each later read returns -4 with flags 4 and does not read the child, unless a
   * discontinuity is pending.
   */
  public boolean sentEos;

  public ClippingSampleStream(SampleTimeline clippingSource, SampleStream childStream) {
    this.clippingSource = clippingSource;
    this.childStream = childStream;
  }

  @Override
  public boolean isReady() {
    return !clippingSource.isPendingDiscontinuity() && childStream.isReady();
  }

  @Override
  public void maybeThrowError() {
    childStream.maybeThrowError();
  }

  @Override
  public int readData(
      FilteredCollection formatHolder, DecoderInputBuffer buffer, int readFlags) {
    if (clippingSource.isPendingDiscontinuity()) {
      return -3;
    }

    if (sentEos) {
      buffer.flags = 4;
      return -4;
    }

    // This is taken before the child call, so the -3 test below uses the position as it stood
    // before this read.
    long originalBufferPositionUs = clippingSource.getBufferedPositionUs();
    int result = childStream.readData(formatHolder, buffer, readFlags);

    if (result == -5) {
      androidx.media3.common.b format =
          (androidx.media3.common.b) formatHolder.format;
      int encoderDelay = format.I;
      int encoderPadding = format.J;
      // Encoder delay is kept only when the clip starts at zero, and padding only when the clip
      // runs to the end of the source.
      if (encoderDelay != 0 || encoderPadding != 0) {
        // Example: with startUs 0, endUs 5000000, delay 1105 and padding 300, the new format keeps
        // delay 1105 and gets padding 0.
        int stripDelay = clippingSource.startUs != 0L ? 0 : encoderDelay;
        int stripPadding = clippingSource.endUs != Long.MIN_VALUE ? 0 : encoderPadding;
        FormatBuilder modifiedFormat = format.a();
        modifiedFormat.encoderDelay = stripDelay;
        modifiedFormat.encoderPadding = stripPadding;
        formatHolder.format = new androidx.media3.common.b(modifiedFormat);
      }
      return -5;
    }

    long endUs = clippingSource.endUs;
    // An endUs of Long.MIN_VALUE turns cutting off. With endUs 5000000, a sample at exactly
    // 5000000 is already cut.
    if (endUs != Long.MIN_VALUE
        && ((result == -4 && buffer.timeUs >= endUs)
            || (result == -3
                && originalBufferPositionUs == Long.MIN_VALUE
                && !buffer.waitingForKeys))) {
      buffer.clear();
      buffer.flags = 4;
      sentEos = true;
      return -4;
    }

    return result;
  }

  @Override
  public int skipData(long positionUs) {
    if (clippingSource.isPendingDiscontinuity()) {
      return -3;
    }

    return childStream.skipData(positionUs);
  }
}
