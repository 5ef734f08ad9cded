package unnamed;

public enum Edition {
}
