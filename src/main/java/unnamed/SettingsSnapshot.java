package unnamed;

public class SettingsSnapshot {
}
