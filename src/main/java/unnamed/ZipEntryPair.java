/*
 * Pairs a zip entry with a file system path.
 */
package unnamed;

import java.nio.file.Path;
import java.util.zip.ZipEntry;

public record ZipEntryPair(
        ZipEntry entry,
        Path path)
{}
