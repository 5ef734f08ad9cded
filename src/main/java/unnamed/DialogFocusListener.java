package unnamed;

public class DialogFocusListener {
}
