package unnamed;

/**
 * Opens a record search window (the program's `main` of that window), with the current theme, on a
 * key of the 4D planning window's document; the planning window is made when there is none yet.
 */
class Launcher2 implements Runnable {
	@Override
	public void run() {
		try {
			LookAndFeelManager.applyThemeByName(LookAndFeelManager.getCurrentThemeName());
			MainFrame6 planning = AppLauncher2.planningWindow();
			RecordSearchFrame frame = new RecordSearchFrame("", planning, AppLauncher2.firstKey(planning));
			planning.getController().registerDialog(frame);
			frame.setVisible(true);
			frame.pack();
		} catch (Exception e) {
			Log.LOG.error(Log.format(e));
		}
	}
}
