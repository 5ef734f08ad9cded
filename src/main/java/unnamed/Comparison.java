package unnamed;

/**
 * A comparison of a rule script's condition: two values, the operator between them and whether
 * the outcome is negated.
 */
public class Comparison {

	public Value left;
	public Value right;
	public Operator operator;
	public final boolean negate;

	public Comparison(Operator operator, boolean negate) {
		this.operator = operator;
		this.negate = negate;
	}

	/**
	 * The comparison with both values resolved for the accessor (the functions in them called).
	 *
	 * @return null when a value is missing or does not resolve
	 */
	public static Comparison resolve(Comparison comparison, Accessor accessor) {
		if (comparison == null || !comparison.isComplete()) {
			return null;
		}
		Comparison resolved = new Comparison(comparison.operator, comparison.negate);
		resolved.left = ScriptParser.resolveValue(comparison.left, accessor);
		resolved.right = ScriptParser.resolveValue(comparison.right, accessor);
		if (!resolved.isComplete()) {
			return null;
		}
		return resolved;
	}

	/** Whether both values are there. */
	public boolean isComplete() {
		return left != null && right != null;
	}

	/** Exchanges the two values. */
	public void swap() {
		Value value = left;
		left = right;
		right = value;
	}

	public String getLeftText() {
		return left == null ? "" : left.getText();
	}

	public String getRightText() {
		return right == null ? "" : right.getText();
	}

	/** Writes the outcome of the comparison read on the line to the log. */
	public void logResult(boolean result, int line) {
		Log.LOG.debug(line + ": " + this + " = " + result);
	}

	@Override
	public String toString() {
		return (negate ? "!" : "") + left + " " + operator + " " + right;
	}
}
