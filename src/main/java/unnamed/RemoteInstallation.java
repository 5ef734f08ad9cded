package unnamed;

public class RemoteInstallation {
}
