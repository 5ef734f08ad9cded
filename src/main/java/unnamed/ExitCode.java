package unnamed;

/**
 * How a run of the program ends; the launcher exits with the ordinal of the code (0 for
 * {@link #SUCCESS}).
 */
public enum ExitCode implements PipelineResult {
	SUCCESS,
	FAILED,
	USER_ABORT,
	LICENCE_REJECTED,
	NOTALLOAWED_BYADMIN,
	NO_PROJECT,
	PROJECT_SECURITY,
	DUPLICATE_PROJECT;

	@Override
	public int getCode() {
		return ordinal();
	}
}
