/*
 * Base for a collection wrapper around an ItemNode that reports changes to Listener objects.
 * Listeners are added to an EventListenerList, but each fire method notifies whatever the abstract
 * getListenerArray returns, so subclasses decide which listeners are reached. Item events are
 * PropertyHolder objects carrying the item list plus a change kind under a key from the static
 * string table. Subclasses must assign collection before removeItems, containsItem or createView
 * run, since the field starts null.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import javax.swing.event.EventListenerList;

public abstract class ObservableCollection implements Observable2 {

    public static final  String EVENT_NAME;

    public static final  String CHANGE_KEY;

    private static final String[] strings = new String[4];

    static {
        // Fills the four-entry table; entries 0 and 1 become CHANGE_KEY and EVENT_NAME, while
        // entries 2 and 3 serve only removeItems.
        int next = unpack("", 2, 37, strings, 0);
        unpack("", 2, 5, strings, next);
        EVENT_NAME = strings[1];
        CHANGE_KEY = strings[0];
    }

    // 解码加密的字符串常量，每段之前的字符为下一段的长度
    private static int unpack(String blob, int length, int seed, String[] out, int next) {
        int[] key = {53, 37, 120, 103, 87, 117, 40};
        if (blob.isEmpty()) { Arrays.fill(out, ""); return next; }
        int offset = 0;
        while (true) {
            char[] chars = blob.substring(offset, offset + length).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (seed ^ key[index % 7]));
                index++;
            } while (index < chars.length);
            out[next++] = new String(chars).intern();
            offset += length;
            if (offset >= blob.length()) {
                return next;
            }
            length = blob.charAt(offset++);
        }
    }

    /**
     * Starts null; subclasses must set it before any method that dereferences it.
     */
    protected ItemNode<?> collection = null;
    protected final EventListenerList listeners = new EventListenerList();

    public ItemNode getDefaultItem(){
        // The default item is whatever the subclass builds from a null value.
        return this.createItem(null);
    }

    protected abstract ItemNode createItem(Object value);

    @Override
    public <L extends Listener> void addListener(L listener) {
        Listener[] listenerArrays = this.getListenerArray();
        if (listenerArrays==null) {
            return;
        }
        for (Listener listener1 : listenerArrays) {
            if (listener1 == listener) {
                return;
            }
        }
        listeners.add((Class<L>)listener.getListenerType(), listener);
    }

    /**
     * Removal needs the same type the listener was added under, or it is not found.
     */
    public <L extends Listener> void removeListener(L listener,Class<L> listenerType) {
        listeners.remove(listenerType, listener);
    }

    protected abstract void initListeners();

    public abstract Listener[] getListenerArray();

    public void fireEvent(PropertyHolder ev) {
        Listener[] lst = this.getListenerArray();
        if (CollectionUtil.isEmpty(lst)) {
            return;
        }
        for (Listener l : lst) {
            l.onEvent(ev);
        }
    }

    /**
     * Events go through onItemChange, not onEvent, carrying items under EVENT_NAME and changeKind
     * under CHANGE_KEY.
     */
    protected <T> void fireItemChange(List<T> items, ChangeKind3 changeKind){
        Listener[] lst = this.getListenerArray();
        if (CollectionUtil.isEmpty(lst)) {
            return;
        }
        PropertyHolder ev = new PropertyHolder(EVENT_NAME, items);
        ev.set(CHANGE_KEY, changeKind);
        for (Listener l : lst) {
            l.onItemChange(ev);
        }
    }

    /**
     * Items are removed from the collection even when no listener exists; the REMOVE event is sent
     * only afterwards, after every removal.
     */
    protected <T> void removeItems(List<T> items) {
        if (items==null) {
            return;
        }
        for (T removedItem:items) {
            this.collection.removeItem(removedItem);
        }
        Listener[] lst = this.getListenerArray();
        if (CollectionUtil.isEmpty(lst)) {
            return;
        }
        PropertyHolder ev = new PropertyHolder(strings[3], items);
        ev.set(strings[2], ChangeKind3.REMOVE);
        for (Listener l : lst) {
            l.onItemChange(ev);
        }
    }

    /**
     * Matches by reference on each item's value, not equals; a null item list yields false.
     */
    protected <T> boolean containsItem(T region) {
        if (this.collection.getItems() == null) {
            return false;
        }
        for (ItemNode itineraryItem : this.collection.getItems()) {
            if (itineraryItem.getValue() == region) {
                return true;
            }
        }
        return false;
    }

    @Override
    public SceneNode createView(boolean fill) {
        return this.collection.createView(fill);
    }

}
