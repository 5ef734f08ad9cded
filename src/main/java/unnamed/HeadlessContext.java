package unnamed;

public class HeadlessContext {
}
