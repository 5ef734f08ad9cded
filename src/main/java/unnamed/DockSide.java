package unnamed;

public enum DockSide {
}
