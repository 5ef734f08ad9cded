package unnamed;

public enum LookAndFeelType {
}
