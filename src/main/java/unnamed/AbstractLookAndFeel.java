package unnamed;

public class AbstractLookAndFeel {
}
