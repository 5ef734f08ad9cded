package unnamed;

public class FileEntry2 {
}
