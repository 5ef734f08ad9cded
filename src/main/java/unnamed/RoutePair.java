package unnamed;

/**
 * An {@link EntryNode} node paired with a {@link Track}
 */
class RoutePair {
	EntryNode origin;
	Track result;

	public RoutePair(EntryNode origin, Track path) {
		this.origin = origin;
		this.result = path;
	}

	/**
	 * Set track
	 * 
	 * @param path
	 */
	public void setResult(Track path) {
		this.result = path;
	}

}
