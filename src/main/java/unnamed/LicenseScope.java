package unnamed;

public enum LicenseScope {
}
