package unnamed;

/**
 * Holds a source position.
 */
public final class PositionHolder {

  /**
   * A plain mutable field that callers read and overwrite directly.
   */
  public long position;
}
