package unnamed;

/**
 * The ways a panel shows an entry: as a row of a list, or as a hover popup. Each mode keeps the width
 * its components are laid out for.
 */
public enum ViewMode2 {
	LIST, HOVER;

	private int width;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
