package unnamed;

public class AppFrame {
}
