package unnamed;

public class SetProgressRunnable {
}
