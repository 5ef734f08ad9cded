/*
 * Keeps an ArrayList of Point4Float items together with a key/value PropertyStore that is created
 * only on the first put. The list methods pass straight through to the held list.
 */
package unnamed;

import geometry.Point4Float;
import java.util.ArrayList;

public class ItemStore {

    private ArrayList<Point4Float> items = null;
    private PropertyStore map = null;

    /**
     * The store is created lazily, so instances that never put anything never allocate one.
     */
    public void put(Object key, Object value) {
        if (map == null) {
            map = new PropertyStore();
        }
        map.put(key, value);
    }

    public Object get(Object key) {
        // Returns null for every key until the first put has created the store.
        return map != null ? map.getValue(key) : null;
    }

    public ArrayList<Point4Float> getItems() {
        return items;
    }

    public ItemStore() {
        items = new ArrayList<>();
    }

    /**
     * The list is kept by reference; passing null makes add, get, size and clear throw.
     */
    public void setItems(ArrayList<Point4Float> thenList) {
        items = thenList;
    }

    public void add(Point4Float item) {
        items.add(item);
    }

    public Point4Float get(int i) {
        return items.get(i);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

}
