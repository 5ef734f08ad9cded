package unnamed;

public class EleventhToolbarAction {
}
