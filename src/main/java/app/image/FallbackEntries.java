package app.image;

/**
 * Entries that stand in for a missing key; the resource they name does not exist.
 */
final class FallbackEntries {

	static final Entries<String> MISSING = new Entries<>(Factory.DEFAULT_FACTORY, "");

	private FallbackEntries() {
	}
}
