/*
 * Abstract BaseSource subtype whose only member, DEFAULT_FLAGS, is set to 0 in a static
 * initializer.
 */
package unnamed;

public abstract class AbstractSeekableSource extends BaseSource {

  public static final int DEFAULT_FLAGS;

  static {
    DEFAULT_FLAGS = 0;
  }

}
