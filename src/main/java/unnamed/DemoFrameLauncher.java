package unnamed;

/**
 * Shows the DemoFrame window (the program's `main` of that window), with the current theme.
 */
class DemoFrameLauncher implements Runnable {

	@Override
	public void run() {
		try {
			LookAndFeelManager.applyThemeByName(LookAndFeelManager.getCurrentThemeName());
			DemoFrame frame = new DemoFrame();
			frame.setVisible(true);
		} catch (Exception e) {
			Log.LOG.error(Log.format(e));
		}
	}
}
