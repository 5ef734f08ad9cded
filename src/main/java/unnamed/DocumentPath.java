package unnamed;

public class DocumentPath {
}
