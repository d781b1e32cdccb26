/*
 * Runtime-visible annotation naming a class, with a nullSafe flag defaulting to true.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)

public @interface AdapterBinding {
    Class value();

    boolean nullSafe() default true;
}
