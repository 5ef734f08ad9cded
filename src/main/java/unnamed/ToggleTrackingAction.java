package unnamed;

public class ToggleTrackingAction {
}
