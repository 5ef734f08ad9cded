package unnamed;

public class FourthToolbarAction {
}
