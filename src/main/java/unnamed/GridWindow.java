package unnamed;

import javax.swing.JFrame;

/**
 * A window that shows rows of names in a grid: a first column of buttons and the given number of
 * columns in all.
 */
public class GridWindow extends JFrame {
	private static final long serialVersionUID = 1L;

	/** The number of columns of the grid, the button column included. */
	final int columnCount;

	public GridWindow(String title, int columnCount) {
		super(title);
		this.columnCount = columnCount;
	}
}
