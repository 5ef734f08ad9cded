package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the things of a document: its current campaign item, its path, the nodes of its
 * attributes, and the files of an installation. {@link InfoList} adds the rest of the document's
 * information.
 */
public class Finder {

	protected final Document3 document;
	private final List<ItemNode<Attribute>> root = new ArrayList<>();
	private CampaignItem current;
	private boolean modified;
	private final List<AtomType> atomTypes = new ArrayList<>();

	public Finder(Document3 document) {
		this.document = document;
	}

	/** The file of {@code installation} that holds its licence: the file named by its identity in its folder. */
	public static File findLicenseFile(Installation installation) {
		return installation.getRootDir().resolve(installation.getIdentity()).toFile();
	}

	/**
	 * The file {@code installation} is installed from: its source file, or the same file in its
	 * target folder when {@code target} is set.
	 */
	public static File findInstallFile(Installation installation, boolean target) {
		Path source = installation.getFilePath();
		if (source == null) {
			return installation.getRootDir().toFile();
		}
		if (target && installation.getTargetPath() != null && source.getFileName() != null) {
			return installation.getTargetPath().resolve(source.getFileName()).toFile();
		}
		return source.toFile();
	}

	public Document3 getDocument() {
		return document;
	}

	/** The equipment types known to the document. */
	public List<AtomType> getAtomTypes() {
		return atomTypes;
	}

	public void addAtomType(AtomType type) {
		if (type != null && !atomTypes.contains(type)) {
			atomTypes.add(type);
		}
	}

	/** The equipment type named {@code name} (or with that id); null when the document knows none. */
	public AtomType find(String name) {
		if (name == null) {
			return null;
		}
		for (AtomType type : atomTypes) {
			if (name.equals(type.getName()) || name.equals(type.getId())) {
				return type;
			}
		}
		return null;
	}

	/** The path of the document. */
	public Path getPath() {
		return document == null ? null : document.getFilePath();
	}

	/** The nodes of the document's attributes. */
	public List<ItemNode<Attribute>> getRoot() {
		return root;
	}

	/** The campaign item the user works on; null when none is chosen. */
	public CampaignItem getCurrent() {
		return current;
	}

	public void setCurrent(CampaignItem current) {
		this.current = current;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
		if (modified && document != null) {
			document.markChanged(true);
		}
	}
}
