package unnamed;

public class ToggleButtonAction {
}
