/*
 * Calls the handler's apply with the owner on each select event; all other events are ignored.
 */
package unnamed;

class ForwardingListener implements EventAdapter {
	final AppContext owner;
	private final Tolerance handler;

	ForwardingListener(AppContext owner, Tolerance handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void onSelect(Event2 event) {
		handler.apply(owner);
	}

}
