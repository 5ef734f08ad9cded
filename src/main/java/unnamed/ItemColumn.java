package unnamed;

public enum ItemColumn {
}
