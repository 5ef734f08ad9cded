package unnamed;

/**
 * Trivial adapter which always reports <code>true</code>.
 */
class AlwaysTrueAdapter implements MenuProvider {
	/**
	 * The owner is stored but never read here.
	 */
	final AppContext3 owner;

	AlwaysTrueAdapter(AppContext3 owner) {
		this.owner = owner;
	}

	/**
	 * Always hidden, whatever state the owner is in.
	 */
	@Override
	public boolean isHidden() {
		return true;
	}
}
