/*
 * ordinal() and compareTo follow declaration order, not the constant names.
 */
package unnamed;

public enum LoadPriority{
    DEFAULT, VERY_LOW, HIGHEST;
}
