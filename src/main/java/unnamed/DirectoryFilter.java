package unnamed;

public class DirectoryFilter {
}
