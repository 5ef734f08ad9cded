package unnamed;

public class PathMouseHandler {
}
