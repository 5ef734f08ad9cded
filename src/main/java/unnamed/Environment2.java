package unnamed;

/**
 * Opaque flags left by the obfuscation, which the start of the program and some lists test. Each
 * is a static field with its getter and setter; the values set here are those of the normal path
 * that the callers and their other branches show: an option takes the argument that follows it,
 * loops check their bounds, a search stops at its first match.
 */
public final class Environment2 {

	private static boolean testMode = true;
	private static boolean quiet = false;
	private static boolean skipCheck = false;
	private static boolean stopOnMatch = true;

	private Environment2() {
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static void setTestMode(boolean value) {
		testMode = value;
	}

	public static boolean isQuiet() {
		return quiet;
	}

	public static void setQuiet(boolean value) {
		quiet = value;
	}

	public static boolean isSkipCheck() {
		return skipCheck;
	}

	public static void setSkipCheck(boolean value) {
		skipCheck = value;
	}

	public static boolean isStopOnMatch() {
		return stopOnMatch;
	}

	public static void setStopOnMatch(boolean value) {
		stopOnMatch = value;
	}
}
