/*
 * A mutable holder with a single public name field, which is null until it is set.
 */
package unnamed;

/** One creator (author, narrator, ...) of an open book. */
public final class Creator {
    public String name;
}
