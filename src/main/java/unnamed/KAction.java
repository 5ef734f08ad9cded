package unnamed;

public class KAction {
}
