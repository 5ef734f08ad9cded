package unnamed;

public class TreeListener {
}
