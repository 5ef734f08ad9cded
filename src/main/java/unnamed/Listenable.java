package unnamed;

/**
 * Something that runs its listeners when it changes.
 */
public interface Listenable {

	void addListener(Runnable listener);

	void removeListener(Runnable listener);
}
