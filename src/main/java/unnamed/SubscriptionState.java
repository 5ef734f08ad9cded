package unnamed;

/**
 * What is done with a subscribed file: it is subscribed to, updated, or ignored.
 */
public enum SubscriptionState {
	SUBSCRIBE,
	UPDATE,
	IGNORE;

	/**
	 * @return the text of the state, from the message keyed by its lowercase name
	 */
	public String getLabel() {
		return new Messages(name().toLowerCase()).toString();
	}
}
