package unnamed;

public class DefaultDockTitle {
}
