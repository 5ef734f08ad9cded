package unnamed;

public class ThirdToolbarAction {
}
