/*
 * Builds resources from a cache, a key and extra arguments; by default there is no source path and
 * results are cacheable.
 */
package app.image;

import java.nio.file.Path;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * <i>The factory should return instances of {@link Resource}s.</i>
 */
@Deprecated
public interface Factory<K> {

	public static final Factory<String> DEFAULT_FACTORY=createDefault();
	
	@SuppressWarnings("unchecked")
	public static <T> Factory<T> createDefault() {
		// One lambda serves any key type K, handing the cache, key and arguments unchanged to a
		// new StreamFactory.
		return (c,p, args)->new StreamFactory(c, p, args);
	}
	
	
	Resource create(@TypeUseAnnotation ResourceCache c, K path, Object... args);

	/////////////////////////////default methods//////////////////////
	
	@TypeUseMarker
	default Path getSourcePath() {
		return null;
	}
	
	
	default boolean isCacheable() {
		return true;
	}
}
