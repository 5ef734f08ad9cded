package unnamed;

/**
 * Observer of the groups of entries ({@link Group2}); a listener overrides the notices it takes.
 */
public interface Listener extends java.util.EventListener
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

    /** Reading or preparing the group failed. */
    default void onFailed(Group2 group) {}

    /** Items were added to the group. */
    default void onItemsAdded(Group2 group) {}

    /** Items were removed from the group. */
    default void onItemsRemoved(Group2 group) {}

    /** Items of the group changed. */
    default void onItemsChanged(Group2 group) {}

    /** Saving the group failed. */
    default void onSaveFailed(Group2 group) {}
    /** An event of the observed list. */
    default void onEvent(PropertyHolder event) {}
    /** Items of the observed list were added, changed or removed. */
    default void onItemChange(PropertyHolder event) {}
    /** The type the listener is registered under. */
    default Class<? extends Listener> getListenerType() { return Listener.class; }
    }
