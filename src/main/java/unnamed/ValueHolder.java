/*
 * Holds a single final reference, which may be null.
 */
package unnamed;

/**
 * A bus event that carries one value (ObjectWrapper's base).
 */
public class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
