package unnamed;

/**
 * Where an item is placed from: the frame its matrix is snapped in.
 */
public enum Folder {
	LOCAL(0),
	USER_DEFINED(1);

	private final int code;

	Folder(int code) {
		this.code = code;
	}

	/**
	 * @return the code the workspace snaps by
	 */
	public int getCode() {
		return code;
	}
}
