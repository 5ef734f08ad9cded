/*
 * File-tree visitor that appends every regular file it visits, as a java.io.File, to the list
 * given at construction.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

class FileCollector extends SimpleFileVisitor<Path>
{
	private final List files;

	FileCollector(final List files)
	{
		this.files=files;
	}

	@Override
	public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException
	{
		if(attrs.isRegularFile())
		{
			files.add(file.toFile());
		}
		// Returns CONTINUE, so the walk goes on through all remaining entries.
		return super.visitFile(file,attrs);
	}
}
