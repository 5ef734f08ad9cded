package unnamed;

/**
 * An {@link Element5} node paired with a {@link Track}
 */
class RoutePair {
	Element5 origin;
	Track result;

	public RoutePair(Element5 origin, Track path) {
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
