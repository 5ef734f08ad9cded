package unnamed;

public class ViewListenerAdapter {
}
