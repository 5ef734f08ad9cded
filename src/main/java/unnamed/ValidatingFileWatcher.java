package unnamed;

public class ValidatingFileWatcher {
}
