package unnamed;

public enum ChangeKind {
}
