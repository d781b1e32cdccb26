/*
 * Holds media format fields that build() hands to the media3 Format constructor, which reads them
 * from this builder. Callers assign the public fields directly and then call build(). Nothing
 * validates or resets the fields, so a builder reused for a second build carries the earlier
 * values forward.
 */
package unnamed;

import androidx.media3.common.DrmInitData;

import java.util.List;

public final class FormatBuilder {

  public byte[] initializationData;
  public ColorSettings colorInfo;
  public int encoderDelay;
  public int encoderPadding;
  public String id;
  public String label;
  public String language;
  public int selectionFlags;
  public int roleFlags;
  public String codecs;
  public MetadataEntries metadata;
  public String containerMimeType;
  public String sampleMimeType;
  public List initDataList;
  public DrmInitData drmInitData;
  public boolean hasDefaultRole;
  public int rotationDegrees;
  public Preconditions tags;
  public int bitrate;
  public int maxBitrate;
  public int maxInputSize;
  public int bitrateHint;
  public long subsampleOffsetUs;
  public int width;
  public int height;
  public int maxWidthHint;
  public int maxHeightHint;
  public float frameRate;
  public float pixelWidthHeightRatio;
  public int stereoMode;
  public int channelCount;
  public int sampleRate;
  public int pcmEncoding;
  public int pcmEncodingHint;
  public int maxWidthLimit;
  public int cryptoType;
  public int maxHeightLimit;
  public int channelHint;
  public int accessibilityChannel;
  public int stereoChannelHint;

  /**
   * Numeric limits and hints start at -1 and frame rate at -1.0f. Encoder delay, padding,
   * selection and role flags, and rotation keep Java's 0.
   */
  public FormatBuilder() {
    ListCursor emptyIterator = Preconditions.emptyIterator;
    this.tags = RegularItemList.empty;
    this.bitrate = -1;
    this.maxBitrate = -1;
    this.maxInputSize = -1;
    this.bitrateHint = -1;
    // The subsample offset defaults to Long.MAX_VALUE rather than -1.
    this.subsampleOffsetUs = Long.MAX_VALUE;
    this.width = -1;
    this.height = -1;
    this.maxWidthHint = -1;
    this.maxHeightHint = -1;
    this.frameRate = -1.0f;
    // The pixel aspect ratio defaults to 1.0f rather than -1.
    this.pixelWidthHeightRatio = 1.0f;
    this.stereoMode = -1;
    this.channelCount = -1;
    this.sampleRate = -1;
    this.pcmEncoding = -1;
    this.pcmEncodingHint = -1;
    this.maxWidthLimit = -1;
    this.cryptoType = 1;
    this.maxHeightLimit = -1;
    this.channelHint = -1;
    this.accessibilityChannel = 0;
    this.stereoChannelHint = 0;
  }

  public final androidx.media3.common.Format build() {
    return new androidx.media3.common.Format(this);
  }

  /**
   * Ignores its argument and assigns nothing, so every field keeps Java's zero, null or false
   * default instead of the values the no-argument constructor sets.
   */
  public FormatBuilder(int label) {
  }
}
