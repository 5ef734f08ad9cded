package unnamed;

public enum ConnectionMode {
}
