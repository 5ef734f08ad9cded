package unnamed;

public class FramePressListener {
}
