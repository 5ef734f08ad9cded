package unnamed;

public class ZoomAction {
}
