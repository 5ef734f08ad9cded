package unnamed;

public enum ChecksumState {
	NONE, UNTESTED, PASSED, FAILED;
}
