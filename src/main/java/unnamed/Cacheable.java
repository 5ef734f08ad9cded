package unnamed;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * Something kept in the caches of a document (an entry of an archive file, a stored map): it can be
 * copied, it lists its properties, describes itself, answers lookups by key and gives the entries of
 * its context menu.
 */
public interface Cacheable {

	/** A copy of the object. */
	Cacheable duplicate();

	/** The keys of the object's properties; null when it has none. */
	Stream<PropertyKey3> streams();

	/** The description of the object; null when it has none. */
	String describe();

	/** The value of {@code key} (with {@code args}); null when the object has none. */
	Object lookup(String key, String... args);

	/** The entries of the object's menu in {@code context}; null when it has none. */
	Collection<MenuEntry> query(ClickContext context);
}
