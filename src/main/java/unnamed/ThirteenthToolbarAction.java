package unnamed;

public class ThirteenthToolbarAction {
}
