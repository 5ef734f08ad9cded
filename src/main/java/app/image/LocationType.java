package app.image;

import java.net.URL;
import java.nio.file.Path;

import annotations2.TypeUseAnnotation;

/**
 * Where a path is looked up: on the file system, or among the program's own resources.
 */
public enum LocationType implements Factory<Path> {
	/** A path on the file system. */
	GENERIC {
		@Override
		public Resource create(@TypeUseAnnotation ResourceCache c, Path path, Object... args) {
			return new BaseResource(path, this, path, c);
		}
	},
	/** A resource packaged with the program, found through the class path. */
	APP_PACKAGE {
		@Override
		public Resource create(@TypeUseAnnotation ResourceCache c, Path path, Object... args) {
			URL url = findResource(path);
			if (url == null) {
				return new StreamFactory(c, path);
			}
			return new JarResource(url, path, c);
		}
	};

	/**
	 * The class path resource of the path, its name separated by slashes whatever the platform.
	 */
	static URL findResource(Path path) {
		StringBuilder name = new StringBuilder();
		for (Path part : path) {
			if (name.length() > 0) {
				name.append('/');
			}
			name.append(part.toString());
		}
		ClassLoader loader = LocationType.class.getClassLoader();
		return loader == null ? ClassLoader.getSystemResource(name.toString()) : loader.getResource(name.toString());
	}
}
