package unnamed;

/**
 * How the data of a queued file is described: plainly, or by parameters read from the file.
 */
public enum SourceTypes {
	PLAIN,
	PARAMETERIZED;
}
