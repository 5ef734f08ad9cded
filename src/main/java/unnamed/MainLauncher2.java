package unnamed;

/**
 * Opens an entry window on the running main window, for trying the window on its own.
 */
class MainLauncher2 implements Runnable {
	@Override
	public void run() {
		EntryFrame frame = new EntryFrame("", MainFrame6.getInstance(), null);
		frame.setVisible(true);
	}
}
