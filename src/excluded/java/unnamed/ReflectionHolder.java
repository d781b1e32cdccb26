/*
 * Chooses one b02 factory at class load: Kotlin's ReflectionFactoryImpl, loaded by name, when it
 * is present, creatable and a b02, and otherwise a plain b02. getOrCreateKotlinClass builds a new
 * dr around the class on each call, with no cache.
 */
package unnamed;

public abstract class ReflectionHolder {
    public static final b02 factory;

    public static dr getOrCreateKotlinClass(Class c) {
        return new dr(c);
    }

    static {
        b02 loadedFactory = null;

        try {
            Object instance = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
            boolean isFactory = instance instanceof b02;
            if (!isFactory) {
                instance = null;
            }

            loadedFactory = (b02) instance;
        } catch (ClassCastException ignored) {
        } catch (ClassNotFoundException ignored) {
        } catch (InstantiationException ignored) {
        } catch (IllegalAccessException ignored) {
        }

        if (loadedFactory == null) {
            loadedFactory = new b02();
        }

        factory = loadedFactory;
    }
}
