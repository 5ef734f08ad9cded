package unnamed;

public class SecondToolbarAction {
}
