package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The chunks of a dataset whose binary section cannot be read: none.
 */
public class EmptyIterator implements Iterator<Chunk> {

	final Dataset dataset;

	public EmptyIterator(Dataset dataset) {
		this.dataset = dataset;
	}

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public Chunk next() {
		throw new NoSuchElementException();
	}
}
