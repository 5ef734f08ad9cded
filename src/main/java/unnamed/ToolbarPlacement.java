package unnamed;

public enum ToolbarPlacement {
}
