package unnamed;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFileChooser;

import filter.Workspace;
import javafx.stage.FileChooser.ExtensionFilter;

/**
 * What the project panels work with: the current workspace, the file filters of their dialogs,
 * the choice of a folder, and the components registered to be told about the work of the panels.
 */
public final class Dispatcher {

	public static final Dispatcher instance = new Dispatcher();

	/** Makes the filters of the file dialogs. */
	public final FileFilters fileFilters = new FileFilters();

	private final List<Object> registered = new CopyOnWriteArrayList<>();

	private Dispatcher() {
	}

	/** Registers {@code component} to be told about the work of the panels. */
	public static void register(Object component) {
		if (component != null && !instance.registered.contains(component)) {
			instance.registered.add(component);
		}
	}

	public static void unregister(Object component) {
		instance.registered.remove(component);
	}

	public List<Object> getRegistered() {
		return registered;
	}

	/** The workspace the panels work in. */
	public Workspace getWorkspace() {
		return Workspace.current();
	}

	/** Lets the user choose a folder, starting in {@code start}; null when the choice was cancelled. */
	public File chooseFolder(Component parent, File start) {
		JFileChooser chooser = new JFileChooser(start);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/** Makes the filters of the file dialogs. */
	public static final class FileFilters {

		/** A filter of all files, described by {@code description}; null (no filter) when the description is hidden (blank), which the dialog refuses. */
		public ExtensionFilter create(Messages description) {
			String text = description != null ? description.toString() : "";
			return text.isBlank() ? null : new ExtensionFilter(text, "*");
		}
	}
}
