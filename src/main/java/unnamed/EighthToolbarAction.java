package unnamed;

public class EighthToolbarAction {
}
