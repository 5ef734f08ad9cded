package unnamed;

import java.nio.file.Path;

/**
 * A project whose folder lies on a network share.
 */
public class RemoteInstallation extends Installation {

	public RemoteInstallation(Path rootPath) {
		super(rootPath);
	}

	/** Whether a folder lies on a network share (a UNC path). */
	public static boolean isRemote(Path rootPath) {
		String text = rootPath == null ? "" : rootPath.toString();
		return text.startsWith("\\\\") || text.startsWith("//");
	}
}
