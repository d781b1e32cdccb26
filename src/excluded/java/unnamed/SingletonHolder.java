/*
 * Creates one Dispatcher over a new Registry when the class loads, and shares it through instance.
 */
package unnamed;

public final class SingletonHolder {
    public static final SingletonHolder instance = new SingletonHolder();
    public final Dispatcher store;

    public SingletonHolder() {
        Registry registry = new Registry();
        this.store = new Dispatcher(registry);
    }
}
