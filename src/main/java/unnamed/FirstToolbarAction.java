package unnamed;

public class FirstToolbarAction {
}
