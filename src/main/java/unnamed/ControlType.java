package unnamed;

public enum ControlType {
}
