package unnamed;

public class TabChangeListener {
}
