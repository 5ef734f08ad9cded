package unnamed;

/**
 * Shows the BaseFrame window (the program's `main` of that window), with the current theme; the
 * window belongs to the 4D planning window, made when there is none yet.
 */
class AppLauncher2 implements Runnable {

	@Override
	public void run() {
		try {
			LookAndFeelManager.applyThemeByName(LookAndFeelManager.getCurrentThemeName());
			MainFrame6 planning = MainFrame6.getInstance() != null ? MainFrame6.getInstance()
					: new MainFrame6(new AppContext2(), new PropertyStore());
			BaseFrame frame = new BaseFrame(BaseFrame.class.getSimpleName(), planning, (byte) 0);
			frame.setVisible(true);
		} catch (Exception e) {
			Log.LOG.error(Log.format(e));
		}
	}
}
