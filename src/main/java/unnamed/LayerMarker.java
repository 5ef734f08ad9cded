package unnamed;

/**
 * Shared state the point groups test before they style themselves; held by {@link LayerExporter}.
 */
public final class LayerMarker {

	LayerMarker() {
	}

	/** The first slot of the shared array, or null when it was never set or is empty. */
	public static LayerMarker current() {
		LayerMarker[] markers = LayerExporter.getMarkers();
		return markers == null || markers.length == 0 ? null : markers[0];
	}
}
