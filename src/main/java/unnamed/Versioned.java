package unnamed;

/**
 * Contract for versioned data blocks.
 * 
 */
public interface Versioned {

	/**
	 * Returns the data revision of this versioned object.
	 * 
	 * @return the current data revision
	 */
	int getRevision();

	/**
	 * Returns an input stream that reads the data of this object.
	 * 
	 * @return the data input stream
	 */
	CountingDataInputStream getData();

}
