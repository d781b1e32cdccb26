/*
 * Routes each sample-output call either to the wrapped buffered output or to a NullSampleOutput,
 * chosen by an atomic discard state. In state DISCARD_AFTER_NEXT_SAMPLE_METADATA, the next
 * metadata call still reaches the wrapped output, which is then reset and the state switched to
 * DISCARDING, so later data goes to the null sink. format always reaches the wrapped output, and
 * setDurationUs is ignored.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Forwards output stream data until the instance is told to discard.
 */
public final class DiscardingSampleSink implements SampleOutput {
  public final BufferedSampleOutput output;
  public final BufferedSampleOutput passThroughOutput;
  /**
   * Starts at PASS_THROUGH; within this class only sampleMetadata changes it, from
   * DISCARD_AFTER_NEXT_SAMPLE_METADATA to DISCARDING.
   */
  public final AtomicReference discardState;
  public final NullSampleOutput discardBuffer;

  public DiscardingSampleSink(BufferedSampleOutput sampleOutput) {
    this.output = sampleOutput;
    this.passThroughOutput = sampleOutput;
    this.discardBuffer = new NullSampleOutput();
    this.discardState = new AtomicReference(SampleDiscardState.PASS_THROUGH);
  }

  /**
   * Any state other than DISCARDING, including DISCARD_AFTER_NEXT_SAMPLE_METADATA, still passes
   * calls through.
   */
  public final SampleOutput currentOutput() {
    if (this.discardState.get() == SampleDiscardState.DISCARDING) {
      return this.discardBuffer;
    }
    return this.passThroughOutput;
  }

  @Override
  public final void sampleMetadata(long timestamp, int flags, int size, int offset, SampleCryptoData cryptoInfo) {
    currentOutput().sampleMetadata(timestamp, flags, size, offset, cryptoInfo);
    // The check runs after forwarding, so the pending sample's metadata is written before
    // reset(false) and the switch to discarding.
    if (this.discardState.get() == SampleDiscardState.DISCARD_AFTER_NEXT_SAMPLE_METADATA) {
      this.passThroughOutput.reset(false);
      this.discardState.set(SampleDiscardState.DISCARDING);
    }
  }

  @Override
  public final void sampleData(PayloadBuffer payloadBuffer, int length, int pos) {
    currentOutput().sampleData(payloadBuffer, length, pos);
  }

  @Override
  public final int readData(ChunkReader extractorInput, int maxReadBytes, boolean seekable) {
    return currentOutput().readData(extractorInput, maxReadBytes, seekable);
  }

  @Override
  public final void setDurationUs(long offset) {
  }

  @Override
  public final void appendData(int value, PayloadBuffer payloadBuffer) {
    currentOutput().appendData(value, payloadBuffer);
  }

  @Override
  public final int readDataPart(ChunkReader extractorInput, int maxReadBytes, boolean seekable) {
    return currentOutput().readDataPart(extractorInput, maxReadBytes, seekable);
  }

  @Override
  public final void format(androidx.media3.common.b format) {
    // Bypasses currentOutput, so format changes reach the wrapped output even while discarding;
    // output and passThroughOutput hold the same object.
    this.output.format(format);
  }
}
