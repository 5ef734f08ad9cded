package unnamed;

public class AppLauncher3 {
}
