package unnamed;

public final class AudioSinkState {

  public final MediaTrack audioSink;
  public final SampleTable trackSelector;
  public final TrackSink bufferPool;
  public final TrueHdHelper trueHdHelper;

  public int sampleCount;
  public androidx.media3.common.Format format;

  public AudioSinkState(MediaTrack audioSink2, SampleTable audioSink3, TrackSink audioSink4) {
    this.audioSink = audioSink2;
    this.trackSelector = audioSink3;
    this.bufferPool = audioSink4;
    // Only tracks whose sample MIME type is exactly "audio/true-hd" get a TrueHdHelper; for every
    // other type the field is null.
    this.trueHdHelper = "audio/true-hd".equals(audioSink2.format.sampleMimeType) ? new TrueHdHelper() : null;
  }
}
