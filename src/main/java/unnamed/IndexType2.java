package unnamed;

public enum IndexType2 {
	SPATIALINDEX;
}
