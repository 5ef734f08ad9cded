package unnamed;

public class WindowEventListener {
}
