package unnamed;

public class SecondaryCloseListener {
}
