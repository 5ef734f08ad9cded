package unnamed;

public class DialogMouseListener {
}
