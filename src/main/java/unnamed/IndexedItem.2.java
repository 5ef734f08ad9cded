package unnamed;

public class IndexedItem {
    final EventType5 item;
    final Object value;
    final int index;

    public IndexedItem(EventType5 item, Object value, int index) {
        this.item = item;
        this.value = value;
        this.index = index;
    }

    public IndexedItem(EventType5 item, Object value) {
        this(item, value, -1);
    }

    public EventType5 getItem() {
        return item;
    }

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
