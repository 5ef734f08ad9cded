package unnamed;

public enum RunStatus {
}
