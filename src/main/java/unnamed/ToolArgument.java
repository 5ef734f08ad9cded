package unnamed;

/**
 * The arguments passed to the external scan tools: the folder they read and the folder they write.
 */
public enum ToolArgument {
	FOLDER_INPUT_PATH,
	FOLDER_OUTPUT_PATH;

	/** The name the argument is given to the tool under (the constant's name). */
	public String getKey() {
		return name();
	}
}
