package unnamed;

public class ResetProgressRunnable {
}
