package unnamed;

import java.util.Comparator;
import java.util.function.Predicate;

/**
 * Keeps the best of the candidates offered to it, from several threads.
 */
public class BestCandidate<T> {

	private T best;

	public static <T> BestCandidate<T> create() {
		return new BestCandidate<>();
	}

	/** Whether there is a best candidate and it passes the test. */
	public synchronized boolean anyMatch(Predicate<T> test) {
		return best != null && test.test(best);
	}

	/** Keeps the candidate if it is better (smaller) than the best one; returns whether it was kept. */
	public synchronized boolean offer(T candidate, Comparator<T> order) {
		if (candidate == null) {
			return false;
		}
		if (best == null || order.compare(candidate, best) < 0) {
			best = candidate;
			return true;
		}
		return false;
	}

	public synchronized T getBest() {
		return best;
	}
}
