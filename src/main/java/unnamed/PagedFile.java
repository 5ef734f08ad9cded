package unnamed;

public class PagedFile {
}
