/*
 * Bundles one track's fixed parts (track, sample table, sink) with its mutable sample count and
 * format; a TrueHdHelper is created only for TrueHD tracks.
 */
package unnamed;

public final class AudioSinkState {

  public final MediaTrack track;
  public final SampleTable sampleTable;
  public final TrackSink trackSink;
  public final TrueHdHelper trueHdHelper;

  public int sampleCount;
  public androidx.media3.common.Format format;

  public AudioSinkState(MediaTrack track, SampleTable sampleTable, TrackSink trackSink) {
    this.track = track;
    this.sampleTable = sampleTable;
    this.trackSink = trackSink;
    // Null for any other sample MIME type.
    this.trueHdHelper = "audio/true-hd".equals(track.format.sampleMimeType) ? new TrueHdHelper() : null;
  }
}
