package unnamed;

public class NinthToolbarAction {
}
