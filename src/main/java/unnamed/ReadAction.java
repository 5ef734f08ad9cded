package unnamed;

import java.io.IOException;

/**
 * Reads one record into the point a {@link PointIterator} hands out.
 */
@FunctionalInterface
public interface ReadAction {
	boolean read() throws IOException;
}
