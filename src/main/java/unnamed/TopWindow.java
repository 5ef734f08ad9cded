package unnamed;

public interface TopWindow {
}
