/*
 * Base for a multimap kept as a map from each key to a collection of values. Its views are the map
 * from b(), the key set and the values collection from a(). Each is built on first use by its
 * abstract create method and cached in a transient field, so later calls return the same object.
 * Lookups, equality, hash code and string form all go through the map from b().
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMultimap implements xk1 {
    public transient Collection entries;
    public transient Set keySet;
    public transient Map asMap;
    public transient Collection values;

    public AbstractMultimap() {
    }

    /**
     * Scans each key's collection in turn, so the cost grows with the total number of values.
     */
    public boolean containsValue(Object obj) {
        for (Collection collection : (Collection<Collection>) b().values()) {
            if (collection.contains(obj)) {
                return true;
            }
        }
        return false;
    }

    public final boolean containsEntry(Object obj, Object obj2) {
        // A key with no collection yields false rather than an exception; remove follows the same
        // rule.
        Collection collection = (Collection) b().get(obj);
        return collection != null && collection.contains(obj2);
    }

    @Override
    public Set keySet() {
        Set set = this.keySet;
        if (set != null) {
            return set;
        }
        Set createKeySet = createKeySet();
        this.keySet = createKeySet;
        return createKeySet;
    }


    @Override
    public boolean remove(Object obj, Object obj2) {
        Collection collection = (Collection) b().get(obj);
        return collection != null && collection.remove(obj2);
    }

    public abstract Map createAsMap();

    public abstract Collection createValues();

    public abstract Set createKeySet();

    @Override
    public Collection a() {
        Collection collection = this.values;
        if (collection != null) {
            return collection;
        }
        Collection createValues = createValues();
        this.values = createValues;
        return createValues;
    }

    public abstract Iterator createEntryIterator();

    @Override
    public final int hashCode() {
        return b().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any xk1 is equal when its b() map equals this one, which matches hashCode, since that
        // also hashes b().
        if (obj instanceof xk1) {
            return b().equals(((xk1) obj).b());
        }
        return false;
    }

    @Override
    public final String toString() {
        return b().toString();
    }

    @Override
    public Map b() {
        Map map = this.asMap;
        if (map != null) {
            return map;
        }
        Map createAsMap = createAsMap();
        this.asMap = createAsMap;
        return createAsMap;
    }

    public AbstractMultimap(int unused) {
    }
}
