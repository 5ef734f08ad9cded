package unnamed;

public enum DisplayMode {
}
