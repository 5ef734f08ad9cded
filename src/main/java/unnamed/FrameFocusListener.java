package unnamed;

public class FrameFocusListener {
}
