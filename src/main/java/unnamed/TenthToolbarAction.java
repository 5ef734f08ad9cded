package unnamed;

public class TenthToolbarAction {
}
