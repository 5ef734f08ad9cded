package unnamed;

public enum ColorMode {
	DEFAULT, GRAY, LEVEL_BY_LEVEL, DEPTH_FIRST;
}
