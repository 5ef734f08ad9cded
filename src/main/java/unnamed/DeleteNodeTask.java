/*
 * Runs a node deletion in the background while its progress dialog is registered with the owning
 * context. Progress and messages reach the dialog through update, and a successful deletion is
 * announced to listeners as an after-delete change.
 */
package unnamed;

import annotations2.TypeUseMarker;

/**
 * Node deletion in background
 */
class DeleteNodeTask extends ProgressTask {

	final AppContext owner;
	private final Flags2 dialog;
	private final CampaignItem nodeDeleter;

	/**
	 * Constructor
	 * 
	 * @param frame Frame context
	 * @param dlg Progress dialog
	 * @param node Node to delete
	 */
	DeleteNodeTask(AppContext frame, Flags2 dlg, CampaignItem node) {
		super();
		this.owner = frame;
		this.dialog = dlg;
		this.nodeDeleter = node;
	}

	@Override
	public Integer doInBackground() {
		boolean okay = false;
		try {
			// The dialog is registered before any work, and every path, including a caught
			// exception, reaches the hide and remove steps below.
			owner.addDialog(dialog);
			super.doInBackground();
			// The deleter receives this task so it can report progress through update.
			okay = nodeDeleter.delete(this);
			if(okay) {
				this.update(99f, progressMessage);
				// Inform listeners
				owner.fireChange(ChangeType2.AFTER_DELETE_NODE, nodeDeleter);
			}
		} catch (Exception e) {
			getStorage().reportException(e);
			// A failed deletion is reported to storage and turned into the -1 result instead of
			// ending the task early.
			okay = false;
		}
		// Hide dialog
		dialog.setVisible(false);
		owner.removeDialog(dialog);
		return okay ? Integer.valueOf(1) : Integer.valueOf(-1);
	}

	@Override
	public void update(@TypeUseMarker Float progress, @TypeUseMarker String message) {
		super.update(progress, message);
		if(progress != null) {
			// Progress arrives in percent and the dialog takes a fraction, so 99 becomes 0.99.
			dialog.setProgress(progress.floatValue() / 100f);
		}
		if(message != null) {
			dialog.setMessage(message);
		}
	}

	static private final String progressMessage;
	static {
		// Decodes the progress message
		char[] chars = "".toCharArray();
		int k = 0;
		if (chars.length > 0) do {
			int mask;
			switch(k % 7) {
				case 0:
					mask = 125;
					break;
				case 1:
					mask = 10;
					break;
				case 2:
					mask = 28;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 57;
					break;
				default:
					mask = 111;
					break;
			}
			chars[k] = (char) (chars[k] ^ (50 ^ mask));
			k++;
		} while(k < chars.length);
		progressMessage = new String(chars).intern();
	}

}
