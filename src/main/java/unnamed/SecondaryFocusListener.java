package unnamed;

public class SecondaryFocusListener {
}
