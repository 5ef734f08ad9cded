package unnamed;

import java.io.File;

/**
 * The file formats the program reads itself, as offered by the import dialog. The extension of a
 * format is its name in lower case, up to an underscore.
 */
public enum FileValidator implements Options4, ResourceKey {
	VSZ(false, false, false),
	MSZ(false, false, false),
	MSZ2(false, false, false),
	OBJ(true, true, true),
	XML(true, true, false),
	CSV(true, true, false),
	EDF_DIPDE(true, true, false),
	RVM(true, true, true),
	DATAL(true, true, false),
	ATT(true, true, false);

	private final boolean placeable;
	private final boolean unitApplies;
	private final boolean selectable;
	private final FileExtension extension;

	FileValidator(boolean placeable, boolean unitApplies, boolean selectable) {
		this.placeable = placeable;
		this.unitApplies = unitApplies;
		this.selectable = selectable;
		String name = name();
		int separator = name.indexOf('_');
		this.extension = new FileExtension((separator < 0 ? name : name.substring(0, separator)).toLowerCase());
	}

	/** Whether the file can be imported: it exists and can be read. */
	public static boolean isValid(File file) {
		return file != null && file.exists() && file.canRead();
	}

	/** The format of the file, from its extension, or null. */
	public static FileValidator of(File file) {
		for (FileValidator format : values()) {
			if (format.matches(file)) {
				return format;
			}
		}
		return null;
	}

	public FileExtension getFileExtension() {
		return extension;
	}

	/** Whether the file has the format's extension. */
	public boolean matches(File file) {
		return file != null && matches(FileExtension.fromFile(file));
	}

	/** Whether the kind has the format's extension. */
	public boolean matches(Change change) {
		return change != null && extension.getExtension().equalsIgnoreCase(change.getExtension());
	}

	@Override
	public ResourceKey getLabel() {
		return this;
	}

	/** The version of the format: the digit its name ends with, else 1. */
	@Override
	public int getLevel() {
		char last = name().charAt(name().length() - 1);
		return Character.isDigit(last) ? last - '0' : 1;
	}

	@Override
	public boolean allowsMultiple() {
		return placeable;
	}

	/** Whether the file exists, can be read and has the format's extension. */
	@Override
	public boolean accepts(File file) {
		return isValid(file) && matches(file);
	}

	@Override
	public boolean isFolder() {
		return unitApplies;
	}

	@Override
	public boolean requiresSave() {
		return selectable;
	}

	/** Only a plant model file ({@link #RVM}) holds several models. */
	@Override
	public boolean isComposite() {
		return this == RVM;
	}

	/** The trees of plant model files ({@link #RVM}) are shown collapsed. */
	@Override
	public boolean isAutoCollapse() {
		return this == RVM;
	}

	@Override
	public String getName() {
		return name();
	}

	@Override
	public int getKind() {
		return ordinal();
	}
}
