/*
 * Describes one part's place and length; parts of 60000 and 90000 ms give the third part a
 * startOffset of 150000.
 */
package unnamed;

/** One audio part of an open book's spine; durations and offsets are in milliseconds. */
public final class PlaylistPart {
    public int spinePosition;
    public int duration;
    public String path;
    public String originalPath;
    /** The sum of the durations of the parts before this one. */
    public int startOffset;
}
