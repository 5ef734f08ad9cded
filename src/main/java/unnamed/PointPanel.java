package unnamed;

public class PointPanel {
}
