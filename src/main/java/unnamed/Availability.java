package unnamed;

public enum Availability {
}
