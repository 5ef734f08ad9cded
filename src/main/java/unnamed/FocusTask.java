package unnamed;

public class FocusTask {
}
