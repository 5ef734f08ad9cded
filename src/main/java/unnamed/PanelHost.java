package unnamed;

public interface PanelHost {
}
