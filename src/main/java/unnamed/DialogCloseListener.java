package unnamed;

public class DialogCloseListener {
}
