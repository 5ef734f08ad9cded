package unnamed;

import java.io.File;

/**
 * Helpers of paths of files written.
 */
public final class PathUtils {

	private PathUtils() {
	}

	/**
	 * Makes the directories the file goes in.
	 *
	 * @return whether they exist now
	 */
	public static boolean prepareTarget(File target) {
		File parent = target.getAbsoluteFile().getParentFile();
		return parent == null || parent.isDirectory() || parent.mkdirs();
	}
}
