package unnamed;

public enum Resolution {
}
