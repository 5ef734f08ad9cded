package unnamed;

public enum InstallMode {
}
