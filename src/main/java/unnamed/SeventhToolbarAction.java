package unnamed;

public class SeventhToolbarAction {
}
