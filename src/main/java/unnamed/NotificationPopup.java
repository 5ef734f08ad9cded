package unnamed;

public class NotificationPopup {
}
