package unnamed;

public class FrameWindow {
}
