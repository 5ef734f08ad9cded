package unnamed;

public interface Listener {
    void onAdd(Group2 g);

    void onUpdate(Group2 newGroup);

    void onRemove(Group2 oldGroup);

    void onSelect(Group2 group);

    void onClear(Group2 group);
}
