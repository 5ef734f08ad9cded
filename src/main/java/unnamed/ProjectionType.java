package unnamed;

/**
 * Maps the names of classes and methods given by plugins (and by code that checks overrides) to the names they
 * have at run time. The program's classes keep their names, so each name maps to itself once normalised.
 */
public final class ProjectionType {
	private ProjectionType() {
	}

	/** The run-time name of the class named {@code name} (a binary name; surrounding blanks are dropped). */
	public static String toClassName(String name) {
		return name == null ? null : name.trim();
	}

	/** The name, in {@code implClass}, of the method {@code name} with the given parameter types. */
	public static String resolveMethodName(String name, Class<?> implClass, Class<?>[] parameterTypes) {
		return name;
	}
}
