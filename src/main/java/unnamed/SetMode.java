package unnamed;

public enum SetMode {
	UNION, INTERSECTION;
}
