package unnamed;

/**
 * Opens a record search window on the running main window, for trying the window on its own.
 */
class Launcher2 implements Runnable {
	@Override
	public void run() {
		RecordSearchFrame frame = new RecordSearchFrame("", MainFrame6.getInstance(), null);
		frame.setVisible(true);
	}
}
