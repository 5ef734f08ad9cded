package unnamed;

public class EdgeRingOptions {
}
