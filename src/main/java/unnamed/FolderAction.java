package unnamed;

public class FolderAction {
}
