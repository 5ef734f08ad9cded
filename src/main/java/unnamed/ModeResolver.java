package unnamed;

public class ModeResolver {
}
