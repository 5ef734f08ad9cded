package unnamed;

/**
 * Shows the DialogTestFrame window (the program's `main` of that window), with the current theme.
 */
class FrameLauncher implements Runnable {

	@Override
	public void run() {
		try {
			LookAndFeelManager.applyThemeByName(LookAndFeelManager.getCurrentThemeName());
			DialogTestFrame frame = new DialogTestFrame();
			frame.setVisible(true);
		} catch (Exception e) {
			Log.LOG.error(Log.format(e));
		}
	}
}
