package unnamed;

public class ShowProgressRunnable {
}
