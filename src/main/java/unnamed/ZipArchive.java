package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Provides support for reading and writing of files inside ZIP-archives.
 */
public class ZipArchive
		implements AutoCloseable {
	private static final String[] strings;

	private static final String root;

	private static final WriteMode defaultWriteMode;

	private final Path archivePath;
	private final int options;

	private FileSystem fileSystem;

	/**
	 * Creates a new {@code ZipArchive} instance with the specified {@link
	 * #getArchivePath path}. The path of the referenced zip-archive should
	 * already exist, but this is not a requirement. Though, {@code this}
	 * instance will not take any measures to create the file if necessary.<br>
	 * Additionally, this instance will not be mounted.
	 *
	 * @param archv_pth Path to the zip-archive. Should not be {@code null}.
	 */
	public ZipArchive(final Path archv_pth) {
		this.archivePath = archv_pth;
		this.options = 0x0000_0000;
	}

	/**
	 * Creates a new {@code ZipArchive} instance with the specified {@link
	 * #getArchivePath path} and the specified {@linkplain ArchiveOption
	 * option}. The path of the referenced archive should already exist, but
	 * this is not a requirement. Though, {@code this} instance will not take
	 * any measures to create the file if necessary.<br>
	 * The {@link ArchiveOption#AUTO_MOUNT auto mount} option invokes the {@link
	 * #open()} method and will thus cause any associated I/O-exceptions to be
	 * thrown at this time.
	 *
	 * @param archv_pth Path to the zip-archive. Should not be {@code null}.
	 * @param options Option-flags for this instance.
	 *
	 * @throws ArchiveAlreadyOpenException
	 * 		If {@link ArchiveOption#AUTO_MOUNT auto mount} was requested and a
	 * 		file system for the archive already exists.
	 * @throws ArchiveOpenException
	 * 		If {@link ArchiveOption#AUTO_MOUNT auto mount} was requested and the
	 * 		archive file does not exist.
	 * @throws IOException
	 * 		If {@link ArchiveOption#AUTO_MOUNT auto mount} was requested and the
	 * 		archive could not be opened by the {@link #open()}-method.
	 *
	 * @see ArchiveOption#AUTO_MOUNT
	 */
	public ZipArchive(
			final Path archv_pth,
			final ArchiveOption... options)
			throws ArchiveAlreadyOpenException,
			       ArchiveOpenException,
			       IOException {
		this.archivePath = archv_pth;
		this.options = Flag.computeMask(options);
		if (ArchiveOption.AUTO_MOUNT.isSetIn(this.options)) {
			open();
		}
	}

	/**
	 * Gets the path to the archive that {@code this} instance represents.
	 *
	 * @return Archive path.
	 */
	public Path getArchivePath() {
		return archivePath;
	}

	/**
	 * Attempts to create a {@code Path}-object that represents the file with
	 * the specified zip-internal path. This method will not determine whether
	 * or not a file with the referenced path actually exist or not within this
	 * archive.
	 *
	 * @param names Names of elements of the referenced path.
	 *
	 * @return Path-instance referencing the specified file.
	 *
	 * @throws NullPointerException
	 * 		If {@code names} is {@code null} or if {@code names} contains
	 * 		{@code null}.
	 * @throws IllegalArgumentException
	 * 		If any name-element is illegal. This could for instance mean that the
	 * 		individual name-elements contains path-delimiters.
	 * @throws ArchiveNotOpenException
	 * 		If this instance does not represent any archive, or if the archive
	 * 		referenced by this instance is not <code
	 * 		style='color:indigo'>{@link #open() open}</code>.
	 */
	public Path resolve(final String... names)
			throws ArchiveNotOpenException {
		return getFileSystem().getPath("", names);
	}

	/**
	 * Attempts to open the zip-archive referenced by {@link #getArchivePath()}.<br>
	 * Does nothing if an archive is already open. In addition, any options
	 * requested when invoking e.g. {@link ZipArchive#ZipArchive(Path,
	 * ArchiveOption...)}, will only be used at the time of opening the archive.
	 *
	 * @throws ArchiveAlreadyOpenException
	 * 		If a file system for the archive already exists.
	 * @throws ArchiveOpenException
	 * 		If there is no file with the path specified by {@code arch_pth} of
	 * 		the {@linkplain #ZipArchive(Path, ArchiveOption[]) constructor}.
	 * @throws IOException
	 * 		If another I/O-error occurs, e.g. if the file cannot be read.
	 */
	public synchronized void open()
			throws ArchiveAlreadyOpenException, ArchiveOpenException, IOException {
		if (isOpen()) {
			return;
		}

		try {
			final Map<String, String> attr;

			attr = new HashMap<>();
			if (ArchiveOption.CREATE.isSetIn(options)) {
				attr.put(strings[2],
				         strings[5]);
				// the attribute's name is hidden (empty), so the file system would not create
				// the archive: an empty archive is written first, and the open goes on as for an
				// existing one
				if (Files.notExists(archivePath)) {
					new java.util.zip.ZipOutputStream(Files.newOutputStream(archivePath)).close();
				}
			}
			if (ArchiveOption.READONLY.isSetIn(options)) {
				attr.put(strings[3],
				         strings[4]);
			}

			fileSystem = FileSystems.newFileSystem(archivePath, attr);
		} catch (final NoSuchFileException nsfe) {
			throw new ArchiveOpenException(this);
		} catch (final FileSystemAlreadyExistsException fsaee) {
			throw new ArchiveAlreadyOpenException(this);
		}
	}

	/**
	 * Checks whether {@code this} instance <em>currently</em> represents an open
	 * zip-archive.
	 *
	 * @return {@code true} if an archive is currently open, otherwise {@code
	 *   false}.
	 */
	public boolean isOpen() {
		if (fileSystem == null ||
		    !fileSystem.isOpen()) {
			return false;
		}
		return true;
	}

	/**
	 * If the opened archive (and consequently the associated {@code
	 * FileSystem}) actually has been opened, it will be closed.
	 *
	 * @throws IOException
	 * 		If an I/O-error occurs.
	 */
	public synchronized void closeFileSystem()
			throws IOException {
		if (isOpen()) {
			fileSystem.close();
		}
		fileSystem = null;
	}

	/**
	 * If the opened archive (and consequently the associated {@code
	 * FileSystem}) actually has been opened, it will be closed.
	 *
	 * @throws IOException
	 * 		If an I/O-error occurs.
	 */
	@Override
	public void close()
			throws IOException {
		closeFileSystem();
	}

	/**
	 * Checks whether there exists a regular file at the specified location.
	 *
	 * @param path Path that references the location to check.
	 *
	 * @return {@code true} if a regular file exist at the specified location,
	 *   otherwise {@code false}.
	 *
	 * @throws NullPointerException
	 * 		If {@code path} is {@code null}.
	 * @throws ArchiveNotOpenException
	 * 		If this instance is not representing any archive, or the archive
	 * 		referenced by this instance is not <em>currently</em> open.
	 * @see #isFile(String[])
	 * @see #isDirectory(Path)
	 * @see #isDirectory(String[])
	 * @see #resolve(String[])
	 */
	public boolean isFile(final Path path)
			throws ArchiveNotOpenException {
		return isFile(FileUtil.toNames(path));
	}

	/**
	 * Checks whether there exists a regular file at the specified location.
	 *
	 * @param names Elements to the location to check.
	 *
	 * @return {@code true} if a regular file exists at the specified location,
	 *   otherwise {@code false}.
	 *
	 * @throws NullPointerException
	 * 		If {@code names} is {@code null} or if {@code names} contains
	 * 		{@code null}.
	 * @throws ArchiveNotOpenException
	 * 		If this instance is not representing any archive, or the archive
	 * 		referenced by this instance is not <em>currently</em> open.
	 * @see #isFile(Path)
	 * @see #isDirectory(Path)
	 * @see #isDirectory(String[])
	 * @see #resolve(String[])
	 */
	public boolean isFile(final String... names)
			throws ArchiveNotOpenException {
		final FileSystem fs;
		final Path path;

		fs = getFileSystem();
		path = fs.getPath("", names);

		if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
			return false;
		}
		if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
			return false;
		}
		return true;
	}

	/**
	 * Checks whether there exists a directory at the specified location.
	 *
	 * @param path Path that references the location to check.
	 *
	 * @return {@code true} if a directory exists at the specified location, otherwise
	 *   {@code false}.
	 *
	 * @throws NullPointerException
	 * 		If {@code path} is {@code null}.
	 * @throws ArchiveNotOpenException
	 * 		If this instance is not representing any archive, or the archive
	 * 		referenced by this instance is not <em>currently</em> open.
	 * @see #isFile(Path)
	 * @see #isFile(String[])
	 * @see #isDirectory(String[])
	 * @see #resolve(String[])
	 */
	public boolean isDirectory(final Path path)
			throws ArchiveNotOpenException {
		return isDirectory(FileUtil.toNames(path));
	}

	/**
	 * Checks whether there exists a directory at the specified location.
	 *
	 * @param names Elements to the location to check.
	 *
	 * @return {@code true} if a directory exists at the specified location, otherwise
	 *   {@code false}.
	 *
	 * @throws NullPointerException
	 * 		If {@code names} is {@code null} or if {@code names} contains
	 * 		{@code null}.
	 * @throws ArchiveNotOpenException
	 * 		If this instance is not representing any archive, or the archive
	 * 		referenced by this instance is not <em>currently</em> open.
	 * @see #isFile(Path)
	 * @see #isFile(String[])
	 * @see #isDirectory(Path)
	 * @see #resolve(String[])
	 */
	public boolean isDirectory(final String... names)
			throws ArchiveNotOpenException {
		final FileSystem fs;
		final Path path;

		fs = getFileSystem();
		path = fs.getPath("", names);

		if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
			return false;
		}
		if (!Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
			return false;
		}
		return true;
	}

	/**
	 * Attempts to open an input-stream for reading the specified element.
	 *
	 * @param path Path that references the element to read.
	 *
	 * @return An input-stream. Is never {@code null}.
	 *
	 * @see #openInputStream(String...)
	 * @see #openOutputStream(Path)
	 * @see #openOutputStream(WriteMode, Path)
	 */
	public InputStream openInputStream(final Path path)
			throws ArchiveNotOpenException, ArchiveNoSuchFileException, IOException {
		return openInputStream(FileUtil.toNames(path));
	}

	/**
	 * Attempts to open an input-stream for reading the specified element.
	 *
	 * @param names Names of individual elements of the path referring to the
	 *   file to read.
	 *
	 * @return An input-stream. Is never {@code null}.
	 *
	 * @throws NullPointerException
	 * 		If {@code names} is {@code null} or if {@code names} contains {@code
	 * 		null}.
	 * @throws IllegalArgumentException
	 * 		If any of the individual name-elements contains illegal characters.
	 * @throws ArchiveNotOpenException
	 * 		If this instance is not representing any archive, or the archive
	 * 		referenced by this instance is not <em>currently</em> open.
	 * @throws ArchiveNoSuchFileException
	 * 		If the path refers to a non-existing file.
	 * @throws IOException
	 * 		If another I/O-error occurs.
	 * @see #resolve(String[])
	 * @see #openInputStream(Path)
	 * @see #openOutputStream(Path)
	 * @see #openOutputStream(WriteMode, Path)
	 */
	public InputStream openInputStream(final String... names)
			throws ArchiveNotOpenException, ArchiveNoSuchFileException, IOException {
		final Path path;

		path = resolve(names);
		try {
			return Files.newInputStream(path, StandardOpenOption.READ);
		} catch (final NoSuchFileException nsfe) {
			throw new ArchiveNoSuchFileException(this, path, nsfe);
		} catch (final IOException ioe) {
			throw ioe;
		}
	}

	/**
	 * Attempts to open an output-stream for writing to the specified element.
	 *
	 * @param path Path that references the file to write.
	 *
	 * @return An output-stream. Is never {@code null}.
	 *
	 * @see #openOutputStream(String...)
	 * @see #openOutputStream(WriteMode, Path)
	 * @see #openInputStream(Path)
	 * @see #openInputStream(String...)
	 * @see WriteMode
	 */
	public OutputStream openOutputStream(final Path path)
			throws ArchiveNotOpenException, ArchiveNoSuchFileException, IOException {
		return openOutputStream(defaultWriteMode, FileUtil.toNames(path));
	}

	/**
	 * Attempts to open an output-stream for writing to the specified element.
	 *
	 * @param mode Define how the archive should prepare for writing.
	 * @param path Path that references the file to write.
	 *
	 * @return An output-stream. Is never {@code null}.
	 *
	 * @see #openOutputStream(String...)
	 * @see #openOutputStream(Path)
	 * @see #openInputStream(Path)
	 * @see #openInputStream(String...)
	 * @see WriteMode
	 */
	public OutputStream openOutputStream(final WriteMode mode, final Path path)
			throws ArchiveNotOpenException, ArchiveNoSuchFileException, IOException {
		return openOutputStream(mode, FileUtil.toNames(path));
	}

	/**
	 * Attempts to open an output-stream for writing to the specified element.
	 *
	 * @param names Names of individual elements of the path referring to the
	 *   file to write.
	 *
	 * @return An output-stream. Is never {@code null}.
	 *
	 * @throws NullPointerException
	 * 		If {@code names} is {@code null} or if {@code names} contains {@code
	 * 		null}.
	 * @throws IllegalArgumentException
	 * 		If any of the individual name-elements contains illegal characters.
	 * @throws ArchiveNotOpenException
	 * 		If this instance is not representing any archive, or the archive
	 * 		referenced by this instance is not <em>currently</em> open.
	 * @throws ArchiveNoSuchFileException
	 * 		If the parent-path of the path referring to the specified file does
	 * 		not exist.
	 * @throws IOException
	 * 		If an I/O-error occurs.
	 * @see #resolve(String[])
	 * @see #openOutputStream(WriteMode, String[])
	 * @see #openOutputStream(WriteMode, Path)
	 * @see #openInputStream(Path)
	 * @see #openInputStream(String...)
	 * @see WriteMode
	 */
	public OutputStream openOutputStream(final String... names)
			throws ArchiveNotOpenException, ArchiveNoSuchFileException, IOException {
		return openOutputStream(defaultWriteMode, names);
	}

	/**
	 * Attempts to open an output-stream for writing to the specified element.
	 *
	 * @param mode Define how the archive should prepare for writing.
	 * @param names Names of individual elements of the path referring to the
	 *   file to write.
	 *
	 * @return An output-stream. Is never {@code null}.
	 *
	 * @throws NullPointerException
	 * 		If {@code names} is {@code null} or if {@code names} contains {@code
	 * 		null}.
	 * @throws IllegalArgumentException
	 * 		If any of the individual name-elements contains illegal characters.
	 * @throws ArchiveNotOpenException
	 * 		If this instance is not representing any archive, or the archive
	 * 		referenced by this instance is not <em>currently</em> open.
	 * @throws ArchiveNoSuchFileException
	 * 		If the parent-path of the path referring to the specified file does
	 * 		not exist.
	 * @throws IOException
	 * 		If an I/O-error occurs.
	 * @see #resolve(String[])
	 * @see #openOutputStream(String[])
	 * @see #openOutputStream(Path)
	 * @see #openInputStream(Path)
	 * @see #openInputStream(String...)
	 * @see WriteMode
	 */
	public OutputStream openOutputStream(
			final WriteMode mode,
			final String... names)
			throws ArchiveNotOpenException, ArchiveNoSuchFileException, IOException {
		final Path path;

		path = resolve(names);
		try {
			final OpenOption[] opt;

			opt = mode.toOpenOptions();

			if (mode.createsParents()) {
				final Path parent = path.getParent();
				// a file at the archive root has no parent to create
				if (parent != null) {
					Files.createDirectories(parent);
				}
			}

			return Files.newOutputStream(path, opt);
		} catch (final NoSuchFileException nsfe) {
			throw new ArchiveNoSuchFileException(this, path, nsfe);
		} catch (final IOException ioe) {
			throw ioe;
		}
	}

	/**
	 * Closes and then re-open {@code this} instance.
	 *
	 * @throws IOException
	 * 		If an I/O-error occurs.
	 */
	public void reopen()
			throws IOException {
		closeFileSystem();
		open();
	}


	/**
	 * Moves the specified source-file to the specified target inside this
	 * archive. Paths that belong to another file system are resolved against
	 * this archive first.
	 *
	 * @param from Path to the file that shall be moved. Should not be {@code null}.
	 * @param to Path to the location the source-file shall be moved to. Should not {@code null}.
	 * @return Path to the new location of the moved file.
	 *
	 * @see java.nio.file.Files#move
	 */
	public Path move(final Path from, final Path to)
			throws ArchiveNotOpenException, ArchiveMoveException {
		final Path src, dst;

		src = toArchivePath(from);
		dst = toArchivePath(to);
		try {
			return Files.move(src, dst, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new ArchiveMoveException(this, src, dst, e);
		}
	}

	@TypeUseAnnotation
	public Stream<Path> walk(final Path start)
			throws ArchiveNotOpenException, IOException {
		return walk(WalkMode.BOTH, FileUtil.toNames(start));
	}

	@TypeUseAnnotation
	public Stream<Path> walk(final String... names)
			throws ArchiveNotOpenException, IOException {
		return walk(WalkMode.BOTH, names);
	}

	@TypeUseAnnotation
	public Stream<Path> walk(final @TypeUseAnnotation WalkMode mode, final Path start)
			throws ArchiveNotOpenException, IOException {
		return walk(mode, FileUtil.toNames(start));
	}

	@TypeUseAnnotation
	public Stream<Path> walk(final @TypeUseAnnotation WalkMode walkMode,
	                         final String... names)
			throws ArchiveNotOpenException, IOException {
		final FileSystem fs;
		final Path start;
		final Settings4[] ctx;
		Stream<Path> stream;

		ctx = BaseSceneLoader.getContexts();
		fs = getFileSystem();
		try {
			Objects.requireNonNull(walkMode, strings[1]);

			start = fs.getPath("", names);
			if (!Files.exists(start)) {
				return Stream.empty();
			}

			if (Files.isRegularFile(start)) {
				stream = Stream.of(start);
				if (ctx != null) {
					return walkMode.apply(stream);
				}
			}
			// lists the start directory, descending further unless the mode is shallow
			stream = walkTree(start, !walkMode.isShallow());
			return walkMode.apply(stream);
		} catch (final WalkException e) {
			throw (IOException) e.getCause();
		}
	}

	private static Stream<Path> walkTree(final Path path, final boolean recursive) {
		final Stream<Path> self;
		final Stream<Path> files;
		Stream<Path> atoms, composites;

		try {
			self = Stream.of(path);
			files = Files.list(path).filter((p) -> Files.isRegularFile(p)).sorted();
			atoms = Files.list(path).filter((p) -> Files.isDirectory(p)).sorted();
			if (recursive) {
				composites = atoms;
				atoms = composites.flatMap((p) -> {
					return walkTree(p, true);
				});
			}
			return Stream.of(self, files, atoms).flatMap((s) -> s);
		} catch (IOException e) {
			throw new WalkException(e);
		}
	}

	private synchronized FileSystem getFileSystem()
			throws ArchiveNotOpenException {
		if (fileSystem == null ||
		    !fileSystem.isOpen()) {
			throw new ArchiveNotOpenException(this);
		}
		return fileSystem;
	}

	private @TypeUseAnnotation Path toArchivePath(final @TypeUseAnnotation Path path)
			throws ArchiveNotOpenException {
		if (path.getFileSystem() == getFileSystem()) {
			return path;
		}
		return resolve(FileUtil.toNames(path));
	}

	// decodes the string table: two length-prefixed blocks, each xor-ed with its own key
	static {
		final String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int segmentLength = '\u00ae';
		int key = 21;
		int pos = -1;
		boolean secondBlock = false;

		if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			final char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do {
				final int mask;
				switch (j % 7) {
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 11;
						break;
					case 2:
						mask = 126;
						break;
					case 3:
						mask = 100;
						break;
					case 4:
						mask = 90;
						break;
					case 5:
						mask = 14;
						break;
					default:
						mask = 81;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();

			if ((pos += segmentLength) < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			data = "";
			dataLength = "".length();
			segmentLength = '\b';
			pos = -1;
			key = 56;
		}

		strings = decoded;
		root = strings[0];
		defaultWriteMode = WriteMode.APPEND_OR_CREATE;
	}

}
