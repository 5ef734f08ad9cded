package unnamed;

public enum LicResponse {
}
