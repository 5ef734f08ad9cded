package unnamed;

public class HyperlinkMouseListener {
}
