package unnamed;

public enum SearchMode {
	CHILD_DIRECT;
}
