package unnamed;

public interface GroupListener
    {
    void onCollectionChanged(Collection2 collection);
    }
