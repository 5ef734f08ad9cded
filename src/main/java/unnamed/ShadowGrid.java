package unnamed;

public class ShadowGrid {
}
