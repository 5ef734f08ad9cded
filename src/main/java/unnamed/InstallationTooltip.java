package unnamed;

public class InstallationTooltip {
}
