package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A statement made when it is first asked for, and kept; the statements made are kept so that
 * they can be closed.
 *
 * @param <T> the type of the statement
 */
public class StatementHolder<T> {

	private final Supplier<T> supplier;
	private final List<T> created = new ArrayList<>();
	private T current;

	public StatementHolder(Supplier<T> supplier) {
		this.supplier = supplier;
	}

	/** The statement, made now if it was not made yet (null when it cannot be made). */
	public synchronized T get() {
		if (current == null) {
			current = supplier.get();
			if (current != null) {
				created.add(current);
			}
		}
		return current;
	}

	/** Every statement made. */
	public synchronized List<T> getAll() {
		return new ArrayList<>(created);
	}
}
