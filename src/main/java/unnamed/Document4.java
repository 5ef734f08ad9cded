package unnamed;

import java.io.File;

import geometry.Matrix4Double;

/**
 * The import of a model file: the file and its format, the node the model goes under, the options
 * of the import (hidden, locked, strict, readable ...), its state (running, dirty, saved) and what
 * it counted. {@link #load()} imports the file.
 */
public class Document4 implements TaskProgress {

	private final AppContext appContext;
	private File file;
	private Options4 format;
	private ItemNode<?> context;
	private Matrix4Double eventSource;
	private Object renderer;
	private Log2 reporter;
	private ProgressTask settings;
	private GroupedLog log = new GroupedLog();
	private Object userData;
	private java.awt.Color color;
	private int addedCount;
	private int removedCount;
	private boolean active = true;
	private boolean enabled = true;
	private boolean hidden;
	private boolean locked;
	private boolean visible = true;
	private boolean readable = true;
	private boolean running;
	private boolean strict;
	private boolean dirty;
	private boolean saved;
	private boolean open;
	private boolean selected;
	private boolean prompt;
	private boolean autoSave;
	private boolean interactive = true;
	private boolean notifying = true;
	private boolean merge;
	private boolean replace;
	private boolean keepHierarchy;

	public Document4(AppContext appContext, File file) {
		this.appContext = appContext;
		this.file = file;
		// the format of the file, as the import dialog resolves it
		Object kind = file == null ? null : Storage.GROUP.resolve(new FileExtension(file));
		this.format = kind instanceof Options4 ? (Options4) kind : null;
	}

	/** Whether {@code file} can be imported: an existing file that can be read. */
	public static boolean isRecognized(File file) {
		return file != null && file.isFile() && file.canRead();
	}

	/** Imports the file; the group of the imported model. */
	public Item3 load() throws LoadException {
		running = true;
		try {
			// the program reads its own formats (those it has no reader for fail); a registered reader or
			// the CAD importer reads the rest
			Object kind = file == null ? null : Storage.GROUP.resolve(new FileExtension(file));
			Item3 item;
			if (format == FileValidator.OBJ) {
				item = new DocumentExporter(appContext, log).createDocument(this);
			} else if (format == FileValidator.DATAL) {
				item = DataLayerLoader.load(this);
			} else if (format == FileValidator.ATT) {
				item = AttachmentLoader.load(this);
			} else if (format == FileValidator.RVM) {
				item = SyncTask2.execute(this);
			} else if (format == FileValidator.MSZ2) {
				item = new MetadataLoader(this).open();
			} else if (format == FileValidator.MSZ || format == FileValidator.VSZ) {
				item = loadModel();
			} else if (format instanceof FileValidator) {
				item = null;
			} else if (kind instanceof ElementType2 handler) {
				item = handler.createReader(this);
			} else {
				item = ModelImporter.importModel(this);
			}
			if (item == null) {
				// the report of the import tells the failure
				log.report(LogLevel2.ERROR.getCode(), String.valueOf(file));
				throw new LoadException(file);
			}
			dirty = true;
			return item;
		} finally {
			running = false;
		}
	}

	/** Reads a model file of the program (the items as the model writer writes them) into a group under the node. */
	private Item3 loadModel() {
		PageLoader loader = new PageLoader(appContext, getHandler());
		byte[] bytes;
		try {
			bytes = loader.readBytes(file);
		} catch (java.io.FileNotFoundException e) {
			bytes = null;
		}
		if (bytes == null) {
			return null;
		}
		Item3 item = loader.getResult().find(null, Item3.class);
		// the model goes under the node as a group named after the file
		item.setName(org.apache.commons.io.FilenameUtils.getBaseName(file.getName()), false);
		ItemNode.create(context, readable, hidden, getHandler(), item);
		new AssetBuilder(item, file, format, true, hidden, true, strict, false, context, null, running, dirty, bytes,
				true, loader.getReferences(), loader.getResources(), null).build();
		return item;
	}

	/**
	 * The options the imported items are inserted with: with their children when the import keeps
	 * the hierarchy, strict when the import is; the import has no caching option, so they are not
	 * cached.
	 */
	public Filter2 copyOptions() {
		return new Filter2(keepHierarchy, strict, false);
	}

	public AppContext getAppContext() {
		return appContext;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public Options4 getFormat() {
		return format;
	}

	public void setFormat(Options4 format) {
		this.format = format;
	}

	/** The node the model goes under. */
	public ItemNode<?> getContext() {
		return context;
	}

	public void setContext(ItemNode<?> context) {
		this.context = context;
	}

	/** The node the imported model's node goes under. */
	public ItemNode<?> getParent() {
		return context == null ? null : context.getParentNode();
	}

	/** The document of the node the model goes under. */
	public Document3 getHandler() {
		return context == null ? null : context.getDocument();
	}

	public Matrix4Double getEventSource() {
		return eventSource;
	}

	/** The transform the imported model is placed with. */
	public void setEventSource(Matrix4Double eventSource) {
		this.eventSource = eventSource;
	}

	public java.awt.Color getColor() {
		return color;
	}

	public void setColor(java.awt.Color color) {
		this.color = color;
	}

	public Object getRenderer() {
		return renderer;
	}

	public void setRenderer(Object renderer) {
		this.renderer = renderer;
	}

	/** The log the import reports its progress to; the program log when none was given. */
	public Log2 getReporter() {
		return reporter != null ? reporter : ChangeMode.DEFAULT;
	}

	public void setReporter(Log2 reporter) {
		this.reporter = reporter;
	}

	/** The task that shows the progress of the import. */
	public ProgressTask getSettings() {
		return settings;
	}

	public void setSettings(ProgressTask settings) {
		this.settings = settings;
	}

	/** The log the import writes its messages to. */
	public GroupedLog getStyle() {
		return log;
	}

	/** Same as {@link #getStyle()}. */
	public GroupedLog getReport() {
		return log;
	}

	public void setLog(GroupedLog log) {
		this.log = log;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Boolean userData) {
		this.userData = userData;
	}

	public int getAddedCount() {
		return addedCount;
	}

	public int getRemovedCount() {
		return removedCount;
	}

	/** Notes how many items the import added and how many it skipped (removed). */
	public void setOffset(int added, int removed) {
		this.addedCount = added;
		this.removedCount = removed;
	}

	public void setOptionFlags(boolean merge, boolean replace, boolean keepHierarchy) {
		this.merge = merge;
		this.replace = replace;
		this.keepHierarchy = keepHierarchy;
	}

	public boolean isMerge() {
		return merge;
	}

	public boolean isReplace() {
		return replace;
	}

	public boolean isKeepHierarchy() {
		return keepHierarchy;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isStrict() {
		return strict;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isPrompt() {
		return prompt;
	}

	public void setPrompt(boolean prompt) {
		this.prompt = prompt;
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public boolean isNotifying() {
		return notifying;
	}

	public void setNotifying(boolean notifying) {
		this.notifying = notifying;
	}
}
