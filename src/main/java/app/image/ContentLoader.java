package app.image;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.Executor;

import annotations2.TypeUseAnnotation;

/**
 * Loads images through the default resource manager, in its thread pool.
 */
public final class ContentLoader {

	/** The pool the caches load in. */
	public static final @TypeUseAnnotation Executor executor = ResourceCache.executor;

	private ContentLoader() {
	}

	public static @TypeUseAnnotation ImageHandle load(@TypeUseAnnotation Path path) {
		return ResourceCache.defaultManager.getImage(path);
	}

	public static @TypeUseAnnotation ImageHandle load(@TypeUseAnnotation File file) {
		return ResourceCache.defaultManager.getImage(file);
	}

	public static <K> @TypeUseAnnotation ImageHandle load(@TypeUseAnnotation Factory<K> factory, @TypeUseAnnotation K key) {
		return ResourceCache.defaultManager.getImageOf(factory, key);
	}
}
