/*
 * Saves the owner's settings on each begin, end, change and close event; the other events fall
 * through to the empty EventAdapter defaults.
 */
package unnamed;

class RefreshListener implements EventAdapter {
	final AppContext owner;

	RefreshListener(AppContext owner) {
		this.owner = owner;
	}

	@Override
	public void onBegin(Event2 event) {
		Settings2.saveSettings(owner);
	}

	@Override
	public void onEnd(Event2 event) {
		Settings2.saveSettings(owner);
	}

	@Override
	public void onChange(Event2 event) {
		Settings2.saveSettings(owner);
	}

	@Override
	public void onClose(Event2 event) {
		Settings2.saveSettings(owner);
	}

}
