package unnamed;

public class FileLocator {
}
