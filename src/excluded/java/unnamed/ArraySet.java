/*
 * Items and their hash codes sit at matching indexes of mHashes and mArray, with size counting the
 * used slots. Every lookup goes through ParcelReader.indexOf, which yields the item's index or,
 * when the item is absent, the bitwise complement of the slot where it belongs; add inserts at
 * that slot. Capacity grows to 4, then 8, then by half again, and removeAt shrinks it once the set
 * fills less than a third of it. Mutating methods compare a saved size with the current one and
 * throw ConcurrentModificationException if they differ.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

/**
 * A set that keeps the hash codes of its items and the items themselves in two parallel arrays.
 * <p>
 * Unlike most standard Java containers it shrinks its arrays as items are removed from it.
 */
public final class ArraySet<E> implements Collection<E>, Set<E>, MutableSetMarker {
    /**
     * The smallest capacity the arrays take when they grow.
     */
    private static final int BASE_SIZE = 4;

    /**
     * Hash codes of the items, in the same order as the items.
     */
    public int[] mHashes = EmptyArrays.emptyInts;

    /**
     * The items of the set.
     */
    public Object[] mArray = EmptyArrays.emptyObjects;

    /**
     * Current number of items in the set.
     */
    public int size;

    /**
     * Create a new ArraySet with a given initial capacity.
     */
    public ArraySet(int capacity) {
        // A capacity of zero or less keeps the shared empty arrays, so nothing is allocated until
        // the first add.
        if (capacity > 0) {
            mHashes = new int[capacity];
            mArray = new Object[capacity];
        }
    }

    @Override
    public final boolean add(E value) {
        final int osize = size;
        int hash;
        int index;
        // null is stored with hash 0.
        if (value == null) {
            hash = 0;
            index = ParcelReader.indexOf(this, null, 0);
        } else {
            hash = value.hashCode();
            index = ParcelReader.indexOf(this, value, hash);
        }
        // Duplicates are rejected and the set is left unchanged.
        if (index >= 0) {
            return false;
        }

        // Turns the negative result back into the insertion slot: -3 becomes 2.
        index = ~index;
        int[] hashes = mHashes;
        if (osize >= hashes.length) {
            // New capacity is 4 while there are fewer than 4 items and 8 for 4 to 7 items. Beyond
            // that it is one and a half times the size, so 8 grows to 12 and 12 to 18.
            final int n = osize >= (BASE_SIZE * 2) ? (osize + (osize >> 1))
                    : (osize >= BASE_SIZE ? (BASE_SIZE * 2) : BASE_SIZE);

            Object[] array = mArray;
            mHashes = new int[n];
            mArray = new Object[n];
            if (osize != size) {
                throw new ConcurrentModificationException();
            }

            if (mHashes.length != 0) {
                ArrayCopy.copyInts(0, 0, hashes.length, hashes, mHashes);
                ArrayCopy.copyObjectsWithDefaults(0, array.length, 6, array, this.mArray);
            }
        }

        // Shifts the entries from index up to the old size one slot right, opening a gap for the
        // new item.
        if (index < osize) {
            final int[] newHashes = mHashes;
            ArrayCopy.copyInts(index + 1, index, osize, newHashes, newHashes);
            final Object[] array = mArray;
            ArrayCopy.copyObjects(index + 1, index, osize, array, array);
        }

        if (osize != size || index >= mHashes.length) {
            throw new ConcurrentModificationException();
        }

        mHashes[index] = hash;
        this.mArray[index] = value;
        size = osize + 1;
        return true;
    }

    @Override
    public final boolean addAll(Collection<? extends E> collection) {
        // Grows once to exactly the old size plus the incoming count, counting duplicates too, so
        // capacity may end larger than needed. Items are then added one at a time through add, and
        // the result is true if any of them was new.
        int osize = size;
        final int newSize = collection.size() + size;
        osize = size;

        int[] hashes = mHashes;
        if (hashes.length < newSize) {
            final Object[] objects = mArray;
            mHashes = new int[newSize];
            mArray  = new Object[newSize];
            if (osize > 0) {
                ArrayCopy.copyInts(0, 0, osize, hashes, mHashes);
                ArrayCopy.copyObjectsWithDefaults(0, this.size, 6, objects, this.mArray);
            }
        }
        if (osize != size) {
            throw new ConcurrentModificationException();
        }

        boolean changed = false;
        final Iterator<? extends E> cursor = collection.iterator();

        while (cursor.hasNext()) {
            changed |= add(cursor.next());
        }
        return changed;
    }

    public final E removeAt(int index) {
        final Object[] array;
        final Object oldValue;
        final int[] oldHashes;
        final int size = this.size;

        array = mArray;
        oldValue = array[index];
        // Removing the last item releases both arrays through clear.
        if (size <= 1) {
            clear();
        } else {
            final int nsize = size - 1;
            // Shrinks only when capacity exceeds 8 and the size before removal is under a third of
            // it. Capacity 30 with 9 items becomes 13 (9 plus 4), and capacity 12 with 3 items
            // becomes 8. Items before and after index are copied separately so the removed slot is
            // skipped.
            if (mHashes.length > (BASE_SIZE * 2) && size < mHashes.length / 3) {
                final int n = size > (BASE_SIZE * 2) ? size + (size >> 1) : (BASE_SIZE * 2);
                oldHashes = mHashes;
                mHashes = new int[n];
                mArray  = new Object[n];
                if (index > 0) {
                    ArrayCopy.copyInts(0, 0, index, oldHashes, mHashes);
                    ArrayCopy.copyObjectsWithDefaults(0, index, 6, array, mArray);
                }
                if (index < nsize) {
                    ArrayCopy.copyInts(index, index + 1, size, oldHashes, mHashes);
                    ArrayCopy.copyObjects(index, index + 1, size, array, mArray);
                }
            } else {
                if (index < nsize) {
                    final int[] hashes = mHashes;
                    ArrayCopy.copyInts(index, index + 1, size, hashes, hashes);
                    final Object[] vals = mArray;
                    ArrayCopy.copyObjects(index, index + 1, size, vals, vals);
                }
                // Clears the vacated last slot so the array no longer holds the shifted reference.
                mArray[nsize] = null;
            }

            if (size != this.size) {
                throw new ConcurrentModificationException();
            }

            this.size = nsize;
        }
        return (E) oldValue;
    }

    @Override
    public final void clear() {
        // The shared empty arrays replace the old ones, releasing their capacity; an already empty
        // set is left as is.
        if (size != 0) {
            mHashes = EmptyArrays.emptyInts;
            mArray = EmptyArrays.emptyObjects;
            size = 0;
        }

        if (size != 0) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean contains(Object value) {
        return ((value == null
                ? ParcelReader.indexOf(this, null, 0) : ParcelReader.indexOf(this, value, value.hashCode())) >= 0)
                ? true : false;
    }

    @Override
    public final boolean containsAll(Collection<?> collection) {
        for (final Object object : collection) {
            if (!contains(object)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // Any Set of the same size that holds every item counts as equal. A NullPointerException
        // or ClassCastException from the other set's contains means not equal.
        if (object instanceof Set) {
            if (size != ((Set<?>) object).size()) {
                return false;
            }
            try {
                for (int i = 0; i < size; i++) {
                    final E val = (E) mArray[i];
                    if (!((Set<?>) object).contains(val)) {
                        return false;
                    }
                }
                return true;
            } catch (NullPointerException | ClassCastException ignored) {
                return false;
            }
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Sums the stored hashes, with null counting as 0. This matches the Set rule that a set's
        // hash code is the sum of its items' hash codes.
        final int[] hashes = mHashes;
        int result = 0;
        for (int i = 0, countHashes = size; i < countHashes; i++) {
            result += hashes[i];
        }
        return result;
    }

    @Override
    public final boolean isEmpty() {
        return size <= 0;
    }

    @Override
    public final Iterator<E> iterator() {
        return new ArraySetIterator(this);
    }

    @Override
    public final boolean remove(Object object) {
        final int indexOf = object == null
                ? ParcelReader.indexOf(this, null, 0) : ParcelReader.indexOf(this, object, object.hashCode());
        if (indexOf >= 0) {
            removeAt(indexOf);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean removeAll(Collection<?> collection) {
        boolean changed = false;
        for (final Object value : collection) {
            final boolean removed = remove(value);
            changed = removed | changed;
        }

        return changed;
    }

    @Override
    public final boolean retainAll(Collection<?> collection) {
        boolean modified = false;
        // Walks from the end so the left shift done by removeAt never moves an unchecked item into
        // an index already visited.
        for (int i = this.size - 1; -1 < i; i--) {
            if (!collection.contains((E) mArray[i])) {
                removeAt(i);
                modified = true;
            }
        }

        return modified;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final Object[] toArray(Object[] array) {
        final int size = this.size;
        Object[] result = array;
        // A too-small array is replaced by a new one of the same component type. A larger one gets
        // null right after the last item to mark the end.
        if (array.length < size) {
            result = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        } else if (array.length > size) {
            array[size] = null;
        }

        final Object[] items = mArray;
        ArrayCopy.copyObjects(0, 0, this.size, items, result);
        return result;
    }

    @Override
    public final String toString() {
        if (isEmpty()) {
            return "{}";
        } else {
            final StringBuilder buffer = new StringBuilder(this.size * 14);
            buffer.append('{');
            for (int i = 0, countSize = this.size; i < countSize; i++) {
                if (i > 0) {
                    buffer.append(", ");
                }
                final Object item = mArray[i];
                // An item that is this set itself is printed as a marker, avoiding endless
                // recursion in toString.
                if (item != this) {
                    buffer.append(item);
                } else {
                    buffer.append("(this Set)");
                }
            }
            buffer.append('}');
            return buffer.toString();
        }
    }

    @Override
    public final Object[] toArray() {
        final Object[] array = this.mArray;
        final int size = this.size;
        ComponentBase.checkRangeEnd(size, array.length);
        // Copies exactly size items, so unused capacity is not exposed.
        final Object[] result = Arrays.copyOfRange(array, 0, size);
        return result;
    }
}
