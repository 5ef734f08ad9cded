package unnamed;

public enum FocusMode {
}
