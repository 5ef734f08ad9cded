package unnamed;

/**
 * Handles updates to the graphical settings for the application upon events
 * which require the interface to be redrawn
 */
public class GraphicsSettingsUpdater {
    /** Whether to restore the backup settings */
    private boolean clearFirst,
    /** Mode passed on to the settings adjustments */
                    mode,
    /** Whether to adjust the range */
                    forceReload;

    /**
     * Default constructor
     * @param clearFirst   whether to restore the backup settings
     * @param mode         mode passed on to the settings adjustments
     * @param forceReload  whether to adjust the range
     */
    public GraphicsSettingsUpdater(boolean clearFirst,
                                   boolean mode,
                                   boolean forceReload) {
        this.clearFirst = clearFirst;
        this.mode       = mode;
        this.forceReload = forceReload;
    }

    /**
     * Update all the graphical settings
     */
    public void updateSettings() {
        // Check if there is an active panorama view that is not shown in gray
        PanoramaView pv = PanoramaView.findActive();
        boolean usePalette = pv != null && pv.getColormap().getColorMode() != ColorMode.GRAY;

        // Restore the backup settings if requested
        if (clearFirst) {
            Settings2.restoreBackup();
        }
        // Otherwise adjust either the range or the zoom
        else if (forceReload) {
            Settings2.adjustRange(mode);
        }
        else {
            Settings2.adjustZoom(mode, usePalette);
        }

        AppContext.forEachContext((AppContext context) -> {
            context.fireEvent(ChangeType.ON_UPDATE_GRAPHICAl_SETTINGS, this);
        });
    }
}
