package unnamed;

public class HideProgressRunnable {
}
