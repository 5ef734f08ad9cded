package unnamed;

public class KeyReleaseRefreshListener {
}
