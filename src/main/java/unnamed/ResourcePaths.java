package unnamed;

import annotations2.TypeUseAnnotation;

/**
 * Paths of resources below a base folder of the class path.
 */
public final class ResourcePaths {

	private final String base;

	public ResourcePaths(@TypeUseAnnotation String base) {
		this.base = base;
	}

	/**
	 * The path of a resource: below the base, or the name itself when it is absolute.
	 */
	public String resolve(@TypeUseAnnotation String name, boolean absolute) {
		if (absolute || base.isEmpty()) {
			return name;
		}
		return base.endsWith("/") ? base + name : base + '/' + name;
	}
}
