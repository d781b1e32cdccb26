/*
 * Holds a newline string, an indent string and a trailing-newline flag, checking the first two
 * when the object is built. The newline may contain only \r and \n characters, and the indent only
 * spaces and tabs.
 */
package unnamed;

public final class TextFormat {
  /**
   * Empty newline and indent with no trailing newline. Empty strings pass both checks because the
   * patterns use *.
   */
  public static final TextFormat DEFAULT = new TextFormat("", "", /* addTrailingNewline */ false);

  static {
    // Built only for its argument checks; the instance is not kept.
    new TextFormat("\n", "  ", /* addTrailingNewline */ true);
  }

  public final String newline;
  public final String indent;
  public final boolean trailingNewline;

  public TextFormat(String newline, String indent, boolean trailingNewline) {
    // String.matches must match the whole string, so "\n\n" passes but " \n" fails.
    if (!newline.matches("[\r\n]*")) {
      ErrorReporter.report("Only combinations of \\n and \\r are allowed in newline.");
      // Throwing null raises a NullPointerException after the report, so a rejected constructor
      // never returns an object.
      throw null;
    }
    if (!indent.matches("[ \t]*")) {
      ErrorReporter.report("Only combinations of spaces and tabs are allowed in indent.");
      throw null;
    }
    this.newline = newline;
    this.indent = indent;
    this.trailingNewline = trailingNewline;
  }
}
