package unnamed;

/**
 * Selects the text of the key field of the key dialog once it has the focus, so that typing
 * replaces it.
 */
class FocusTask implements Runnable {

	final KeyFieldFocusListener listener;

	FocusTask(KeyFieldFocusListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		KeyFieldFocusListener.getOwner(listener).keyField.selectAll();
	}
}
