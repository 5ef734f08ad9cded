package unnamed;

/**
 * An error in a rule script, with the line it was found on.
 */
public class ScriptException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int line;

	public ScriptException(String message, int line) {
		super(message);
		this.line = line;
	}

	public int getLine() {
		return line;
	}

	@Override
	public String getMessage() {
		return line + ": " + super.getMessage();
	}
}
