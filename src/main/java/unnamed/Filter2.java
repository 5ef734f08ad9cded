package unnamed;

/**
 * The options of inserting imported items: whether the children are inserted too, whether the
 * insert is strict (refusing items that do not fit), and whether the inserted items are cached.
 */
public class Filter2 {

	private boolean recursive;
	private boolean strictMode;
	private boolean caching;

	public Filter2(boolean recursive, boolean strictMode, boolean caching) {
		this.recursive = recursive;
		this.strictMode = strictMode;
		this.caching = caching;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public boolean isStrictMode() {
		return strictMode;
	}

	public void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}

	public boolean isCaching() {
		return caching;
	}

	public void setCaching(boolean caching) {
		this.caching = caching;
	}
}
