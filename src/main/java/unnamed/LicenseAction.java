package unnamed;

public enum LicenseAction {
}
