package unnamed;

/**
 * Where a path of a {@link PathSelectionPanel} comes from.
 */
public enum PathMode {
    APPLICATION,
    PROJECT,
    CUSTOM
}
