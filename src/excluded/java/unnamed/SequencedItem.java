/*
 * Orders items by sequence alone, using Long.compare. sequence starts at Long.MIN_VALUE + 1, and
 * each item carries a list of items.
 */
package unnamed;

import java.util.ArrayList;

public final class SequencedItem implements Comparable {
    public long sequence = -9223372036854775807L;
    public final ArrayList items = new ArrayList<>();

    @Override
    public final int compareTo(Object other) {
        SequencedItem item = (SequencedItem) other;
        return Long.compare(this.sequence, item.sequence);
    }

}
