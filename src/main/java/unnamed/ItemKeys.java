package unnamed;

public enum ItemKeys {
}
