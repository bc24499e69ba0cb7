/*
 * Wraps a Vector of FrameSprite items with typed add, get, remove and contains calls, so callers
 * need no casts. removeItem drops only the first equal element, and getItem throws for an index
 * outside 0..size-1.
 */
package unnamed;

import java.util.Vector;

public final class ItemList {
    private Vector items = new Vector();

    public final void addItem(FrameSprite item) {
        this.items.addElement(item);
    }

    public final FrameSprite getItem(int index){
        return (FrameSprite)items.elementAt(index);
    }

    public final void removeItem(FrameSprite item) {
        this.items.removeElement(item);
    }

    public final void clear() {
        this.items.removeAllElements();
    }

    public final int size() {
        return this.items.size();
    }

    public final boolean contains(FrameSprite item) {
        return this.items.contains(item);
    }
}
