package unnamed;

public interface Listener
    {
    public void onGroupAdded(Group2 group);

    public void onGroupRemoved(Group2 group);

    public void onGroupUpdated(Group2 group);

    public void onGroupEnabled(Group2 group);

    public void onGroupDisabled(Group2 group);
    }
