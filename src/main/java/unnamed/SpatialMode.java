package unnamed;

public enum SpatialMode {
	SPATIALLY;
}
