package unnamed;

import java.util.Arrays;

import javax.swing.JOptionPane;

/**
 * Task running {@link ContourPlanner#analyzeShape} in background and showing
 * its message when it fails.
 */
class OpenFileTask extends ProgressTask {

	/** Result returned by {@link #doInBackground()} */
	private PropertyStore result;

	/** First argument of the analysis */
	private final geometry.Point3 context3;
	/** Second argument of the analysis */
	private final Document3 callback;

	/**
	 * Constructor
	 * 
	 * @param p Progress listener
	 * @param im First argument of the analysis
	 * @param user Second argument of the analysis
	 */
	OpenFileTask(ProgressPanel p, geometry.Point3 im, Document3 user) {
		super(p);
		this.context3 = im;
		this.callback = user;
	}

	@Override
	public Integer doInBackground() {
		super.doInBackground();
		getStorage().setProgressValue(0);
		ProgressPanel p = getListener();
		ProgressPanel.startTask(p, Messages.get(strings[1]), 0);
		if(p != null) {
			p.setIndeterminate(true);
		}
		result = ContourPlanner.analyzeShape(context3, callback);
		boolean okay = result != null ? result.getBoolean(strings[2], false) : false;
		String message = result != null ? result.getStringOr(strings[3], "") : "";
		if(!okay) {
			// Report failure message
			JOptionPane.showMessageDialog(AppContext.getInstance().getFrame(), message, message,
					JOptionPane.INFORMATION_MESSAGE);
		}

		Log.LOG.debug(strings[0]);
		getStorage().setProgressValue(Math.min(100, 100));
		ProgressPanel.hideProgress(p);
		return null;
	}

	@Override
	public void afterDone() {
		// Left blank
	}

	// Getters
	/**
	 * @return the {@link #result}
	 */
	public PropertyStore getResult() {
		return result;
	}
	// String pool
	private static final String[] strings;
	static {
		// Decodes the string pool, stored in two parts
		String[] pool = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 4;
		int pos = -1;
		int key = 89;
		boolean lastData = false;
		if (data.isEmpty()) Arrays.fill(pool, ""); else for(;;) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch(k % 7) {
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 11;
						break;
					case 2:
						mask = 43;
						break;
					case 3:
						mask = 98;
						break;
					case 4:
						mask = 11;
						break;
					case 5:
						mask = 108;
						break;
					default:
						mask = 115;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while(k < chars.length);
			pool[count++] = new String(chars).intern();
			if((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if(lastData)
				break;
			// Continue with the second part
			data = "";
			dataLength = "".length();
			partLength = 11;
			pos = -1;
			key = 3;
			lastData = true;
		}
		strings = pool;
	}

}
