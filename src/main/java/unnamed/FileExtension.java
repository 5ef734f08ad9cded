/*
 * Represents a file kind by its lower-cased extension and offers path checks, renaming helpers and
 * a process-wide registry of kinds. A name is cut to the text after its last dot, and a null name
 * gives the wildcard kind ANY. Equality compares dotted extensions with any Change, while hashCode
 * hashes only the extension text. Kinds added by register() go into a concurrent set, so
 * registration and lookup can run on different threads.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;

public class FileExtension implements Change{
	/**
	 * The kind that fromFileName returns when a name has no extension.
	 */
	public static final FileExtension NONE=new BlankExtension("");
	/** The kind of any file (the extension {@code *}). */
	public static final FileExtension ANY=new FileExtension((String)null);
	/**
	 * Thread-safe set behind register and isRegistered; nothing in this class removes entries.
	 */
	private static final Set<FileExtension> registered=ConcurrentHashMap.newKeySet();
	@TypeUseAnnotation private String extension;

	public FileExtension(@TypeUseAnnotation File file){
		this(file.getName());
	}

	/**
	 * Example: "Photo.JPG" becomes "jpg"; a name without a dot keeps all its text, lower-cased, so
	 * "README" becomes "readme".
	 */
	public FileExtension(@TypeUseMarker String name){
		if(name==null){
			extension="*";
			return;
		}
		int x=name.lastIndexOf('.');
		if(x>=0)name=name.substring(x+1);
		extension=name.toLowerCase();
	}

	@TypeUseAnnotation @Override
    public String getExtension(){
		return extension;
	}

	@TypeUseAnnotation @Override
    public String getDottedExtension(){
		return '.'+extension;
	}

	@TypeUseAnnotation public String applyTo(String dest){
		return applyExtension(dest, true);
	}

	@TypeUseAnnotation @Override
    public String toString(){
		return getDottedExtension();
	}

	@Override public boolean equals(@TypeUseMarker Object o){
		// Compares against any Change, not only FileExtension, by dotted text; a kind whose
		// getDottedExtension is ".png" equals this one when this one is png.
		if(o instanceof Change cd_chg)return getDottedExtension().equals(cd_chg.getDottedExtension());
		return false;
	}

	@Override public int hashCode(){
		return Objects.hash(getExtension());
	}

	@TypeUseAnnotation public Path siblingWithExtension(@TypeUseAnnotation Path path){
		// Appends rather than replaces: "a.txt" with the png kind gives the sibling "a.txt.png".
		return path.resolveSibling(path.getFileName()+getDottedExtension());
	}

	@TypeUseAnnotation public static FileExtension fromFileName(@TypeUseAnnotation String file_name){
		// FilenameUtils takes the text after the last dot of the last name segment; a missing
		// extension maps to NONE instead of a kind built from the whole name.
		String ext=FilenameUtils.getExtension(file_name);
		if(CollectionUtil.isNullOrEmpty(ext))return NONE;
		return new FileExtension(ext);
	}
	@TypeUseAnnotation public static FileExtension fromPath(@TypeUseAnnotation Path input){
		return fromFileName(input.getFileName().toString());
	}
	@TypeUseAnnotation public static FileExtension fromFile(@TypeUseAnnotation File input){
		return fromFileName(input.getName());
	}

	@TypeUseAnnotation public static String[] extensionsOf(Collection<FileExtension>file_types){
		// An empty collection gives a new empty array, not null.
		if(CollectionUtil.isEmpty(file_types))return new String[0];
		return file_types.stream().map(FileExtension::getExtension).toArray(String[]::new);
	}

	/** Whether the file at the path has this kind's extension. */
	public boolean accepts(@TypeUseAnnotation Path path){
		return accepts(path.toFile());
	}

	/** Whether the file at the path exists and has this kind's extension. */
	public boolean exists(@TypeUseAnnotation Path path){
		// Requires a regular file, so directories and missing paths fail before the extension test
		// runs.
		return Files.isRegularFile(path)&&accepts(path);
	}

	/** Whether the file has this kind's extension. */
	public boolean isAllowed(@TypeUseAnnotation File file){
		return accepts(file);
	}

	/** Registers this kind as a kind the program writes files of. */
	public void register(){
		registered.add(this);
	}

	/** Whether the kind was registered with {@link #register()}. */
	public static boolean isRegistered(Change kind){
		// Only FileExtension instances can be found; the set lookup relies on the equals and
		// hashCode above.
		return kind instanceof FileExtension&&registered.contains(kind);
	}
}
