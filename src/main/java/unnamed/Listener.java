package unnamed;

/**
 * Observer of the groups of entries ({@link Group2}); a listener overrides the notices it takes.
 */
public interface Listener
    {
    public default void onGroupAdded(Group2 group) {}

    public default void onGroupRemoved(Group2 group) {}

    public default void onGroupUpdated(Group2 group) {}

    public default void onGroupEnabled(Group2 group) {}

    public default void onGroupDisabled(Group2 group) {}

    default void onAdd(Group2 g) {}

    default void onUpdate(Group2 newGroup) {}

    default void onRemove(Group2 oldGroup) {}

    default void onSelect(Group2 group) {}

    default void onClear(Group2 group) {}
    }
