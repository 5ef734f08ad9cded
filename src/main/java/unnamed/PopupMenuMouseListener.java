package unnamed;

public class PopupMenuMouseListener {
}
