package unnamed;

public class ApplicationFrame {
}
