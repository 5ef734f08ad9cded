package unnamed;

public class FrameLauncher {
}
