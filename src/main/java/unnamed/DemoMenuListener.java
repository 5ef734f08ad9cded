package unnamed;

public class DemoMenuListener {
}
