package unnamed;

public class FifthToolbarAction {
}
