package unnamed;

public class DemoFrameLauncher {
}
