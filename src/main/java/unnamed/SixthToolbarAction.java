package unnamed;

public class SixthToolbarAction {
}
