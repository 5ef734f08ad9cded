package unnamed;

/**
 * An entry of an import report: its level, its key and its message.
 */
public class ReportEntry3 {

	private final int level;
	private final String key;
	private final String message;

	public ReportEntry3(int level, String key, String message) {
		this.level = level;
		this.key = key;
		this.message = message;
	}

	public int getLevel() {
		return level;
	}

	public String getKey() {
		return key;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return key + ": " + message;
	}
}
