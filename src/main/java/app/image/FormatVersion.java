package app.image;

/**
 * Version of the encoding that packs depth samples into image pixels.
 */
public enum FormatVersion {
	/** Not known: samples carry no point type. */
	UNDEFINED(false),
	/** First version: the alpha channel holds the point type. */
	FORMAT_V1(true);

	private final boolean alpha;

	FormatVersion(boolean alpha) {
		this.alpha = alpha;
	}

	/**
	 * Whether the encoded images keep the point type in their alpha channel.
	 */
	public boolean hasAlpha() {
		return alpha;
	}
}
