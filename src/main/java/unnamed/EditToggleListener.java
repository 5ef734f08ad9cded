package unnamed;

public class EditToggleListener {
}
