package unnamed;

/**
 * Shows the BaseFrame window (the program's `main` of that window), with the current theme.
 */
class AppLauncher2 implements Runnable {

	@Override
	public void run() {
		try {
			LookAndFeelManager.applyThemeByName(LookAndFeelManager.getCurrentThemeName());
			BaseFrame frame = new BaseFrame(BaseFrame.class.getSimpleName(), MainFrame6.getInstance(), (byte) 0);
			frame.setVisible(true);
		} catch (Exception e) {
			Log.LOG.error(Log.format(e));
		}
	}
}
