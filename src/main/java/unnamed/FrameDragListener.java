package unnamed;

public class FrameDragListener {
}
