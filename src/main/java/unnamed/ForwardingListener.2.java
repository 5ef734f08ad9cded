package unnamed;

class ForwardingListener implements EventAdapter {
	final AppContext owner;
	private final Config handler;

	ForwardingListener(final AppContext owner, Config handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void onSelect(Event2 event) {
		this.handler.apply(this.owner);
	}
}
