package unnamed;

public class ItemTracker {
}
