package unnamed;

public class TwelfthToolbarAction {
}
