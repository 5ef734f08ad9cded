/*
 * Event carrying an array of files from a given source.
 */
package unnamed;

import java.io.File;
import java.util.EventObject;

public class FilesEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private File[] files;

	public FilesEvent(final File[] files, final Object source)
	{
		super(source);
		this.files = files;
	}

	public File[] getFiles()
	{
		// Returns the stored array itself, not a copy.
		return files;
	}
}
