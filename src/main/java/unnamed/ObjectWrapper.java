/*
 * Wraps any object in a ValueHolder by passing it straight to that constructor.
 */
package unnamed;

public final class ObjectWrapper extends ValueHolder {

    public ObjectWrapper(Object value) {
        super(value);
    }
}
