package unnamed;

public class UndoToggleListener {
}
