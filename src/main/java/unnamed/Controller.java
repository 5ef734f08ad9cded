package unnamed;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Loads the files of the preview window into its tree and checks them: it sorts the files it is
 * given by how they change the preview ({@link ChangeKind}), applies the changes, and keeps the
 * report of the check (its entries, and its errors, warnings and notes).
 */
public class Controller {

	/** Opaque flag of the slot tables (off unless set). */
	private static boolean flag;

	/** The counts of the report of the last load. */
	public static class Summary {
		private int errors;
		private int warnings;
		private int infos;

		/** Takes the counts of a report. */
		public void update(int errors, int warnings, int infos) {
			this.errors = errors;
			this.warnings = warnings;
			this.infos = infos;
		}

		public int getErrors() {
			return errors;
		}

		public int getWarnings() {
			return warnings;
		}

		public int getInfos() {
			return infos;
		}
	}

	private final AppContext2 host;
	private final Document3 document;
	private final Map<String, File> loaded = new LinkedHashMap<>();
	private final Map<ChangeKind, Integer> applied = new EnumMap<>(ChangeKind.class);
	private ReportWriter reportWriter;
	private Summary report;
	private int errors;
	private int warnings;
	private int infos;

	public Controller(AppContext2 host, Document3 document) {
		this.host = host;
		this.document = document;
	}

	public static boolean getFlag() {
		return flag;
	}

	public static void setFlag(boolean value) {
		flag = value;
	}

	/** The type of equipment named {@code equipment} among the types the finder knows, or null. */
	public static AtomType findAtom(String equipment, Finder finder) {
		if (equipment == null || finder == null) {
			return null;
		}
		for (AtomType type : finder.getAtomTypes()) {
			if (equipment.equalsIgnoreCase(type.getName()) || equipment.equalsIgnoreCase(type.getId())) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Sorts a file given to the preview: new files and files changed since they were loaded go to
	 * their kind of change.
	 *
	 * @return false when the file is given twice (it is left out)
	 */
	public boolean collect(FileEntry entry, Document3 target, Map<ChangeKind, List> changes) {
		File file = entry.getFile();
		String key = file.getAbsolutePath();
		File known = loaded.get(key);
		ChangeKind kind = known == null ? ChangeKind.ADDED : ChangeKind.MODIFIED;
		List list = changes.computeIfAbsent(kind, k -> new ArrayList<>());
		if (list.contains(entry)) {
			return false;
		}
		list.add(entry);
		return true;
	}

	/** Applies the changes of one kind to the preview. */
	public void apply(ChangeKind kind, ItemNode root, List updates) {
		int count = updates == null ? 0 : updates.size();
		applied.merge(kind, count, Integer::sum);
		if (updates == null) {
			return;
		}
		for (Object update : updates) {
			if (update instanceof FileEntry entry) {
				File file = entry.getFile();
				if (kind == ChangeKind.REMOVED) {
					loaded.remove(file.getAbsolutePath());
				} else {
					loaded.put(file.getAbsolutePath(), file);
				}
			}
		}
		infos += count;
	}

	/**
	 * Loads files into the preview: each readable file becomes a group named after it under
	 * {@code root}; with {@code checked}, their check is reported.
	 *
	 * @param progress hears the progress (percent)
	 */
	public void load(List<File> files, ItemNode root, boolean checked, Consumer progress) {
		reportWriter = checked ? new ReportWriter() : null;
		errors = 0;
		warnings = 0;
		infos = 0;
		int done = 0;
		for (File file : files) {
			if (file.isFile() && file.canRead()) {
				loaded.put(file.getAbsolutePath(), file);
				Item3 group = ItemNode.create(host, file.getName(), root, true, false, new Date()).getItem();
				EntryNode entry = new EntryNode();
				entry.setName(file.getName());
				entry.setReference(file);
				entry.setOwnerId(group.getId());
				group.addItem(entry);
				infos++;
			} else if (file.exists()) {
				warnings++;
			} else {
				errors++;
			}
			done++;
			if (progress != null) {
				progress.accept(Float.valueOf(100f * done / Math.max(1, files.size())));
			}
		}
		if (report == null) {
			report = new Summary();
		}
		if (document != null) {
			ProjectNodeTree tree = document.getCanvas();
			javax.swing.SwingUtilities.invokeLater(() -> {
				tree.collectEntries(true);
				tree.notifyNodeChanged(null);
			});
		}
		if (host != null) {
			host.refreshAll();
		}
	}

	/** The summary of the report, or null before a checked load. */
	public Summary getReport() {
		return report;
	}

	public ReportWriter getReportWriter() {
		return reportWriter;
	}

	public int getErrors() {
		return errors;
	}

	public int getWarnings() {
		return warnings;
	}

	public int getInfos() {
		return infos;
	}

	/** The number of problems the check found (errors and warnings). */
	public int getCount() {
		return errors + warnings;
	}

	/** The file of the document the preview belongs to. */
	public Path getPath() {
		return document == null ? null : document.getTargetPath();
	}
}
