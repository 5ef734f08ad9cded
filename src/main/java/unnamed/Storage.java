package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.stage.FileChooser.ExtensionFilter;

/**
 * A registry of format handlers: the formats of imported models and documents ({@link #GROUP},
 * which also knows the {@link FileValidator} formats), of point clouds ({@link #CLOUD}), and of
 * none ({@link #NONE}).
 */
public enum Storage {
	NONE,
	GROUP,
	CLOUD;

	private final List<ElementType2> handlers = new CopyOnWriteArrayList<>();

	/**
	 * Adds the handler to the registry.
	 *
	 * @return false when it was there already
	 */
	public boolean register(ElementType2 handler) {
		if (handler == null || handlers.contains(handler)) {
			return false;
		}
		return handlers.add(handler);
	}

	public boolean unregister(ElementType2 handler) {
		return handlers.remove(handler);
	}

	public List<ElementType2> getHandlers() {
		return new ArrayList<>(handlers);
	}

	/**
	 * The format of files of the kind: the first enabled handler that reads them, else (for
	 * {@link #GROUP}) the program's own format of that extension, or (for {@link #CLOUD}) the point
	 * cloud format of that extension.
	 *
	 * @return the handler or format, or null when none reads the kind
	 */
	public Object resolve(Change kind) {
		ElementType2 handler = formatOf(kind);
		if (handler != null) {
			return handler;
		}
		if (this == GROUP) {
			for (FileValidator format : FileValidator.values()) {
				if (format.matches(kind)) {
					return format;
				}
			}
		}
		if (this == CLOUD && kind != null) {
			for (ReadContext format : ReadContext.values()) {
				if (format.getExtension().equals(kind)) {
					return format;
				}
			}
		}
		return null;
	}

	/** The first enabled handler that reads files of the kind, or null. */
	public ElementType2 formatOf(Change kind) {
		for (ElementType2 handler : handlers) {
			if (handler.isEnabled() && handler.acceptsInput(kind)) {
				return handler;
			}
		}
		return null;
	}

	/** The first enabled handler that reads or writes files of the kind, or null. */
	public ElementType2 lookup(Change kind) {
		ElementType2 handler = formatOf(kind);
		if (handler != null) {
			return handler;
		}
		for (ElementType2 other : handlers) {
			if (other.isEnabled() && other.acceptsOutput(kind)) {
				return other;
			}
		}
		return null;
	}

	/**
	 * The extensions of the enabled handlers that write (export) or read files.
	 *
	 * @param export whether the handlers that write files are asked, else those that read them
	 * @param withDisabled whether disabled handlers are asked too
	 */
	public List<FileExtension> extensionsFor(boolean export, boolean withDisabled) {
		List<FileExtension> extensions = new ArrayList<>();
		for (ElementType2 handler : handlers) {
			if (!withDisabled && !handler.isEnabled()) {
				continue;
			}
			for (FileExtension extension : handler.getOptions()) {
				boolean handled = export ? handler.acceptsOutput(extension) : handler.acceptsInput(extension);
				if (handled && !extensions.contains(extension)) {
					extensions.add(extension);
				}
			}
		}
		return extensions;
	}

	/**
	 * The file chooser filters of the formats: one a handler that reads (or writes) files, and for
	 * {@link #GROUP} one a program's own format.
	 *
	 * @param export whether the handlers that write files are listed, else those that read them
	 * @param withDisabled whether disabled handlers are listed too
	 */
	public List<ExtensionFilter> listFilters(boolean export, boolean withDisabled) {
		List<ExtensionFilter> filters = new ArrayList<>();
		for (ElementType2 handler : handlers) {
			if (!withDisabled && !handler.isEnabled()) {
				continue;
			}
			List<String> patterns = new ArrayList<>();
			for (FileExtension extension : handler.getOptions()) {
				boolean handled = export ? handler.acceptsOutput(extension) : handler.acceptsInput(extension);
				if (handled) {
					patterns.add(extension.getPattern());
				}
			}
			if (!patterns.isEmpty()) {
				String title = handler.getTitle() == null ? handler.getLabel() : handler.getTitle();
				// a filter needs a description: a handler without a title or label is described by its patterns
				filters.add(new ExtensionFilter(title == null || title.isEmpty() ? String.join(" ", patterns) : title, patterns));
			}
		}
		if (this == GROUP && !export) {
			for (FileValidator format : FileValidator.values()) {
				filters.add(new ExtensionFilter(format.getName(), format.getFileExtension().getPattern()));
			}
		}
		return filters;
	}

	/** Adds the filters of the formats that {@link #GROUP} reads to the list. */
	public static void addFilters(List<ExtensionFilter> filters) {
		filters.addAll(GROUP.listFilters(false, false));
	}

	@Override
	public String toString() {
		return name() + Arrays.toString(handlers.toArray());
	}
}
