/*
 * A multimap view over a delegate s41 that applies the rz2 filter to what it hands out. Per-key
 * values are wrapped through ValueFunction and tm2.K, entries through EntryFunction in d01, and
 * the map form through MapTransformer in TransformedMap. Key set, clear and size go straight to
 * the delegate.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FilteredMultimap extends a1 implements s41 {

    public final s41 delegate;
    public final rz2 filter;

    public FilteredMultimap(s41 delegate, rz2 filter) {
        super(0);
        delegate.getClass();
        this.delegate = delegate;
        this.filter = filter;
    }

    @Override
    public final Collection get(Object key) {
        // The delegate's collection is cast to List, so the delegate must return lists from get.
        List list = (List) this.delegate.get(key);

        ValueFunction inner = new ValueFunction(17, this.filter, key);

        return tm2.K(inner, list);
    }

    @Override
    public final boolean remove(Object key, Object value) {
        // Removal goes through the wrapped view from get, not straight to the delegate.
        Collection collection = this.get(key);
        return collection.remove(value);
    }

    @Override
    public final Collection f() {
        return new ValuesView(0, this);
    }

    @Override
    public final Iterator h() {
        // The delegate's entry iterator is wrapped with EntryFunction by d01, so each entry passes
        // through the filter as it is read.
        Iterator entries =
                this.delegate.a().iterator();

        EntryFunction function =
                new EntryFunction(12, this.filter);

        return new d01(entries, function);
    }

    @Override
    public final Map e() {
        Map delegateMap = this.delegate.b();

        MapTransformer transformer =
                new MapTransformer(28, this);

        return new TransformedMap(delegateMap, transformer);
    }

    @Override
    public final Set g() {
        return this.delegate.keySet();
    }

    @Override
    public final void clear() {
        this.delegate.clear();
    }

    @Override
    public final int size() {
        return this.delegate.size();
    }
}
