package unnamed;

public enum ColumnValueType {
}
