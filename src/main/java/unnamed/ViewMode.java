package unnamed;

/**
 * The kinds of views of the scene: the 3D view, the top view, the panorama (point of view) view and the hover view.
 */
public enum ViewMode {
	VIEW3D, TOP_VIEW, POV, HOVER;
}
