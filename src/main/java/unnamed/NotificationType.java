package unnamed;

public enum NotificationType {
}
