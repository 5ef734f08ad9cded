package unnamed;

public enum ViewAlignment {
}
