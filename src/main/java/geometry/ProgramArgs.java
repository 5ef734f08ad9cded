/*
 * Static holder for one shared String array that any code can set or read.
 */
package geometry;

public class ProgramArgs {
	private static String[] args;

	private ProgramArgs() {
	}

	public static void setArgs(String[] args) {
		ProgramArgs.args = args;
	}

	public static String[] getArgs() {
		return args;
	}

	static {
		// The field starts null, so class loading always installs a four-slot array of nulls.
		// getArgs returns null only after setArgs(null).
		if (getArgs() == null) {
			setArgs(new String[4]);
		}
	}
}
