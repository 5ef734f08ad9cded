/*
 * Wraps a list of MutablePoint3f and passes add, get, size and clear straight through to it. A
 * list given to the constructor or to setItems is kept by reference, so changes show up on both
 * sides.
 */
package unnamed;

import geometry.MutablePoint3f;
import java.util.ArrayList;
import java.util.List;

public class ItemList {

    private List<MutablePoint3f> items = null;

    public ItemList() {
        items = new ArrayList<>();
    }

    public ItemList(List<MutablePoint3f> newItemList) {
        items = newItemList;
    }

    /**
     * Passing null here makes every later list call throw.
     */
    public void setItems(List<MutablePoint3f> thenList) {
        items = thenList;
    }

    public void add(MutablePoint3f item) {
        items.add(item);
    }

    public MutablePoint3f get(int i) {
        return items.get(i);
    }

    /**
     * Returns the live list, not a snapshot.
     */
    public List<MutablePoint3f> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

}
