package unnamed;

/**
 * A filter of the trees: a chain of conditions, each joined to the next by a connective; the chain
 * is read from the first condition on.
 *
 * @param <T> the type of the objects filtered
 */
public class Filter3<T> {

	private final FilterCondition condition;
	private Filter3<T> next;
	private FilterConnective connective = FilterConnective.L_OR;

	public Filter3(FilterCondition condition) {
		this.condition = condition;
	}

	/**
	 * Joins the filter after this one.
	 */
	public void append(Filter3<T> next, FilterConnective connective) {
		this.next = next;
		this.connective = connective;
	}

	/**
	 * @return true when the object is kept
	 */
	public boolean accepts(T item) {
		boolean kept = condition == null || condition.matches(item);
		if (next == null) {
			return kept;
		}
		return connective == FilterConnective.L_AND ? kept && next.accepts(item) : kept || next.accepts(item);
	}
}
