package unnamed;

public class ViewToggleListener {
}
