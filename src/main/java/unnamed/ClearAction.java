package unnamed;

public class ClearAction {
}
