/*
 * A Map that can also produce a finished result object through build().
 */
package unnamed;

import java.util.Map;

public interface ImmutableValueMap extends Map, MappedMarker {
    Object build();
}
