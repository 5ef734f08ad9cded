package unnamed;

public enum Setting {
}
