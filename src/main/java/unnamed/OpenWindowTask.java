/*
 * Creates and shows a MainFrame7, printing any exception thrown while doing so.
 */
package unnamed;

class OpenWindowTask implements Runnable {

	@Override
	public void run() {
			try {
				MainFrame7 window = new MainFrame7();
				window.setVisible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
