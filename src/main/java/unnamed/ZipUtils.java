package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

/**
 * Reading entries of zip archives, and packing files into them.
 */
public final class ZipUtils {

	private static String passphrase;

	private ZipUtils() {
	}

	/**
	 * The passphrase of protected archives; null when archives are not protected.
	 */
	public static @TypeUseMarker String getPassphrase() {
		return passphrase;
	}

	public static void setPassphrase(@TypeUseMarker String passphrase) {
		ZipUtils.passphrase = passphrase;
	}

	/**
	 * The entry of an archive at a path, null when there is none.
	 */
	public static @TypeUseMarker ZipEntry findEntry(@TypeUseAnnotation Path path, @TypeUseAnnotation ZipFile zip) {
		ZipEntry entry = zip.getEntry(FilenameUtils.separatorsToUnix(path.toString()));
		if (entry != null) {
			return entry;
		}
		for (ZipEntry candidate : Collections.list(zip.entries())) {
			if (Paths.get(candidate.getName()).equals(path)) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * Whether the archive at a path holds entries under a folder named after the archive, as
	 * {@link #zipToArchive(Path, String, FileExtension, boolean)} packs them.
	 */
	public static boolean hasEntryWithPrefix(@TypeUseAnnotation String archivePath) throws IOException {
		String prefix = FilenameUtils.getBaseName(archivePath) + '/';
		try (ZipFile zip = new ZipFile(archivePath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				if (entries.nextElement().getName().startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Packs a file, or a folder with all it holds, into an archive next to it named after it with
	 * the extension added; the files are stored under the folder's (or file's) name, and the content
	 * is the archive's comment.
	 *
	 * @return whether the archive was written
	 */
	public static Boolean zipToArchive(@TypeUseAnnotation Path target, @TypeUseMarker String content, @TypeUseAnnotation FileExtension extension,
			boolean report) {
		Path archive = Paths.get(target.toString() + extension.getDottedExtension());
		String root = target.getFileName().toString();
		try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out)) {
			if (content != null && !content.isEmpty()) {
				zip.setComment(content);
			}
			List<Path> files;
			if (Files.isDirectory(target)) {
				try (Stream<Path> walk = Files.walk(target)) {
					files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
				}
			} else {
				files = Collections.singletonList(target);
			}
			for (Path file : files) {
				String name = Files.isDirectory(target) ? root + '/' + FilenameUtils.separatorsToUnix(target.relativize(file).toString()) : root;
				zip.putNextEntry(new ZipEntry(name));
				Files.copy(file, zip);
				zip.closeEntry();
			}
		} catch (IOException e) {
			Log.LOG.error(Log.describe(e));
			if (report) {
				Log.LOG.error(archive.toString());
			}
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

}
