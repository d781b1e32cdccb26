/*
 * A doubly linked key/value list, iterated from head to tail, with lookups done by a linear scan
 * using key equals. Every iterator it hands out is registered in a weak map, so removeEntry can
 * tell live iterators about a node before unlinking it, and iterators the caller drops leave the
 * map once they are collected. equals, hashCode and toString all walk the list through such
 * registered iterators.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedMap implements Iterable {
    public final WeakHashMap iterators;
    public int size;
    public Node head;
    public Node tail;

    public LinkedMap() {
        this.iterators = new WeakHashMap();
        this.size = 0;
    }

    /**
     * Returns the first node whose key equals the argument, or null once the tail is passed; the
     * cost grows with size.
     */
    public Node findEntry(Object key) {
        Node e = this.head;
        while (e != null && !e.key.equals(key)) {
            e = e.next;
        }
        return e;
    }

    public Object removeEntry(Object key) {
        Node entry = this.findEntry(key);
        if (entry == null) {
            return null;
        }
        --this.size;
        WeakHashMap iterMap = this.iterators;
        // Iterators are told of the removal while the node still has its prev and next links, so
        // they can step past it before it is detached.
        if (!iterMap.isEmpty()) {
            for (Object k : iterMap.keySet()) {
                ((IteratorListener) k).onNodeRemoved(entry);
            }
        }
        Node prev = entry.prev;
        Node next = entry.next;
        if (prev != null) {
            prev.next = next;
        } else {
            this.head = next;
        }
        if (next != null) {
            next.prev = prev;
        } else {
            this.tail = prev;
        }
        // With its links cleared, a stale reference to the removed node can't walk back into the
        // list.
        entry.next = null;
        entry.prev = null;
        return entry.value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LinkedMap)) {
            return false;
        }
        LinkedMap other = (LinkedMap) obj;
        // Comparing sizes first lets lists of different lengths fail without iterating.
        if (this.size != other.size) {
            return false;
        }
        Iterator a = this.iterator();
        Iterator b = other.iterator();
        while (true) {
            if (!((LinkedIterator) a).hasNext() || !((LinkedIterator) b).hasNext()) {
                if (!((LinkedIterator) a).hasNext() && !((LinkedIterator) b).hasNext()) {
                    return true;
                }
                return false;
            }
            Map.Entry o1 = (Map.Entry) ((LinkedIterator) a).next();
            Object o2 = ((LinkedIterator) b).next();
            // Two null entries count as equal; otherwise the left entry's equals decides.
            if ((o1 != null || o2 != null) && (o1 == null || !o1.equals(o2))) {
                return false;
            }
        }
    }

    @Override
    public final int hashCode() {
        Iterator h = this.iterator();
        int totalh = 0;
        while (((LinkedIterator) h).hasNext()) {
            // Summing the entry hashes makes the result independent of order, so lists that are
            // equal always hash alike.
            totalh += ((Map.Entry) ((LinkedIterator) h).next()).hashCode();
        }
        return totalh;
    }

    @Override
    public final Iterator iterator() {
        LinkedIterator iter = new LinkedIterator(this.head, this.tail, 0);
        this.iterators.put(iter, Boolean.FALSE);
        return iter;
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder().append("[");
        Iterator iter = this.iterator();
        while (((LinkedIterator) iter).hasNext()) {
            b.append(((Map.Entry) ((LinkedIterator) iter).next()).toString());
            if (((LinkedIterator) iter).hasNext()) {
                b.append(", ");
            }
        }
        return b.append("]").toString();
    }
}
