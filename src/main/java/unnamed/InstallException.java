package unnamed;

public class InstallException {
}
