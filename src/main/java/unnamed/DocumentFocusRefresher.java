package unnamed;

public class DocumentFocusRefresher {
}
