package unnamed;

/**
 * Shows the item browser window (the browser's `main`).
 */
class StartupTask implements Runnable {

	@Override
	public void run() {
		try {
			ItemBrowser browser = new ItemBrowser();
			browser.frame.setVisible(true);
		} catch (Exception e) {
			Log.LOG.error(Log.format(e));
		}
	}
}
