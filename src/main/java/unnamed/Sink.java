package unnamed;

/**
 * Process able to show progress
 */
public interface Sink {
	/**
	 * Progress status string.
	 * 
	 * @param title
	 */
	void onStatus(String title);

	/**
	 * @param p progress value
	 */
	void onProgress(double p);

	/**
	 * When got finished
	 */
	void onComplete();
}
