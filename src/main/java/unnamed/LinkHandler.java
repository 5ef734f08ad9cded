package unnamed;

public class LinkHandler {
}
