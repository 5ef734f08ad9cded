package unnamed;

import geometry.Matrix4;

/**
 * Shows the BaseFrame window (the program's `main` of that window), with the current theme; the
 * window belongs to the 4D planning window, made when there is none yet.
 */
class AppLauncher2 implements Runnable {

	@Override
	public void run() {
		try {
			LookAndFeelManager.applyThemeByName(LookAndFeelManager.getCurrentThemeName());
			BaseFrame frame = new BaseFrame(BaseFrame.class.getSimpleName(), planningWindow(), (byte) 0);
			frame.buildLayout();
			frame.setVisible(true);
		} catch (Exception e) {
			Log.LOG.error(Log.format(e));
		}
	}

	/** The 4D planning window of the session, made when there is none yet. */
	static MainFrame6 planningWindow() {
		return MainFrame6.getInstance() != null ? MainFrame6.getInstance()
				: new MainFrame6(new AppContext2(), new PropertyStore());
	}

	/**
	 * The first camera key of the planning window's document; a document without one gets a new row
	 * (named as the document names new rows) holding a key.
	 */
	static CameraKey firstKey(MainFrame6 planning) {
		Document5 document = planning.getController();
		for (Row2 row : document.getRows()) {
			for (CameraEntry entry : row.getKeys()) {
				if (entry instanceof CameraKey key) {
					return key;
				}
			}
		}
		Matrix4 identity = new Matrix4();
		identity.setIdentity();
		Row2 row = new Row2(document.nextName(), "", "", 0L, identity);
		CameraKey key = new CameraKey(row);
		row.getKeys().add(key);
		document.add(row);
		document.attach(key);
		return key;
	}
}
