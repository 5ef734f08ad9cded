package filter;

import app.benchmark.CLConstants;
import app.benchmark.ClArray;
import app.benchmark.ClContext;
import app.benchmark.OpenClException;

import com.jogamp.opencl.CLMemory;

import java.awt.Component;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import unnamed.AbstractFeature;
import unnamed.AppContext;
import unnamed.AppContext3;
import unnamed.BoundingBox2;
import unnamed.ChangeKind3;
import unnamed.Document3;
import unnamed.DocumentNode;
import unnamed.ImageLayout;
import unnamed.Input;
import unnamed.Item;
import unnamed.Listener;
import unnamed.Log;
import unnamed.Log2;
import unnamed.MenuHandler;
import unnamed.ModelViewManager;
import unnamed.ParentRef;
import unnamed.PathKey;
import unnamed.PathResolver;
import unnamed.Payload;
import unnamed.ProgressReporterFactory;
import unnamed.PropertyHolder;
import unnamed.Renderer;
import unnamed.SceneNode;
import unnamed.TransferableNode;
import unnamed.Viewport2;

/**
 * The working session: the open filter projects and the active one, the selection, the changes
 * recorded on the active project, publishing, the busy and abort state of the running job, the
 * brush settings applied to patches, and the OpenCL buffers the renderers share.
 * <p>
 * There is one instance, created when {@link Registry2} loads; every static accessor returns it.
 */
public class Workspace {

    /** Whether the patch offset is locked while a job runs. */
    public static boolean offsetLocked;

    /** Floats kept per item and channel in the transform buffer: inverse transform, transform, scale. */
    static final int FLOATS_PER_ITEM = 33;

    private final List<Project> projects = new CopyOnWriteArrayList<>();
    private Project activeProject;
    private final Deque<List<AbstractFeature>> snapshots = new ArrayDeque<>();
    private final List<Map.Entry<CategoryFilter, ChangeKind3>> pending = new ArrayList<>();
    private final Set<Item> selection = new LinkedHashSet<>();
    private final Map<Class<?>, List<Object>> observers = new LinkedHashMap<>();
    private final List<DocumentNode> nodes = new CopyOnWriteArrayList<>();

    private volatile boolean busy;
    private volatile boolean locked;
    private final AtomicBoolean aborted = new AtomicBoolean(false);
    private final AtomicBoolean processing = new AtomicBoolean(false);
    private boolean autoApply;
    private BrushStyle style;
    private ImageLayout imageLayout;

    private Path root;
    private final Root rootFolder = new Root();
    private final InputFiles input = new InputFiles();
    private final Actions actions = new Actions();
    private final Tools tools = new Tools();
    private Path publishDir;
    private Path outputPath;

    private NodeGeometry activeGeometry;
    private int layer = -1;
    private ClArray<FloatBuffer> transformBuffer;
    private ClArray<FloatBuffer> histogramBuffer;
    private ClArray<FloatBuffer> depthBuffer;
    private ClArray<FloatBuffer> opacityBuffer;
    private ClArray<FloatBuffer> incidenceBuffer;

    Workspace() {
    }

    // ---------------------------------------------------------------- access

    public static Workspace getInstance() {
        return Registry2.instance;
    }

    public static Workspace getSession() {
        return getInstance();
    }

    public static Workspace session() {
        return getInstance();
    }

    public static Workspace Session() {
        return getInstance();
    }

    public static Workspace current() {
        return getInstance();
    }

    /** The text shown for an image layout; null for none. */
    public static String describeLayout(ImageLayout layout) {
        return layout == null ? null : layout.toString();
    }

    // ---------------------------------------------------------------- projects

    public List<Project> getProjects() {
        return projects;
    }

    /** Opens the project in this session, unless it is open already. */
    private void addProject(Project project) {
        if (project != null && !projects.contains(project)) {
            projects.add(project);
            notifyObservers(project);
        }
    }

    public Project getActiveProject() {
        return activeProject;
    }

    public Project getCurrentProject() {
        return activeProject;
    }

    public Project getCurrent() {
        return activeProject;
    }

    public Project getProject() {
        return activeProject;
    }

    /** The open project at that index, or null. */
    public Project getProject(int index) {
        return index >= 0 && index < projects.size() ? projects.get(index) : null;
    }

    public String getActiveName() {
        return activeProject == null ? null : activeProject.getName();
    }

    /** Makes the project the active one, opening it when needed. */
    private void setActiveProject(Project project) {
        addProject(project);
        activeProject = project;
        if (project != null && !project.isActive()) {
            project.activate();
        }
        notifyObservers(project);
    }

    /** Closes the active project; its recorded changes are dropped. */
    public void closeActive() {
        Project closing = activeProject;
        activeProject = null;
        pending.clear();
        snapshots.clear();
        if (closing != null) {
            closing.markInactive();
            notifyObservers(closing);
        }
    }

    /** Closes the given projects; with {@code save} their recorded changes are kept. */
    public void closeProjects(List<Project> toClose, boolean save) {
        for (Project project : toClose) {
            if (project == activeProject) {
                if (!save) {
                    pending.clear();
                }
                activeProject = null;
            }
            if (project != null) {
                project.markInactive();
            }
            projects.remove(project);
            notifyObservers(project);
        }
    }

    /** Drops the recorded changes and the snapshots and clears the abort state. */
    public void reset() {
        pending.clear();
        snapshots.clear();
        aborted.set(false);
        processing.set(false);
        notifyObservers(this);
    }

    /** Reloads the session: projects keep their content, the job state is cleared. */
    public void reload() {
        reset();
        clearCaches();
        refreshViews();
    }

    /** Releases the OpenCL buffers shared by the renderers. */
    public void clearCaches() {
        ClContext context = ClContext.getInstance();
        transformBuffer = context.release(transformBuffer);
        histogramBuffer = context.release(histogramBuffer);
        depthBuffer = context.release(depthBuffer);
        opacityBuffer = context.release(opacityBuffer);
        incidenceBuffer = context.release(incidenceBuffer);
        activeGeometry = null;
        layer = -1;
    }

    /** Keeps a copy of the active project's entries, before a change. */
    public void snapshot() {
        if (activeProject != null) {
            snapshots.push(new ArrayList<>(activeProject.getItems()));
        }
    }

    /** Records a change of an entry of the active project. */
    public void record(CategoryFilter entry, ChangeKind3 kind) {
        pending.add(Map.entry(entry, kind));
        notifyObservers(entry);
    }

    public boolean hasUnsaved() {
        return !pending.isEmpty();
    }

    public void clearPending() {
        pending.clear();
    }

    /** Writes the recorded changes out, i.e. forgets them: the projects hold the changed entries. */
    public void flushChanges() {
        pending.clear();
        snapshots.clear();
    }

    /**
     * Asks whether to keep the unsaved changes before they are dropped; {@code save} keeps them
     * without asking, {@code prompt} asks first.
     */
    public void closeWithPrompt(boolean save, boolean prompt, Component parent) {
        if (!hasUnsaved()) {
            return;
        }
        boolean keep = save;
        if (prompt) {
            keep = JOptionPane.showConfirmDialog(parent, String.valueOf(getActiveName()), "",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
        }
        if (keep) {
            flushChanges();
        } else {
            restoreSnapshot();
        }
    }

    private void restoreSnapshot() {
        List<AbstractFeature> oldest = null;
        while (!snapshots.isEmpty()) {
            oldest = snapshots.pop();
        }
        if (oldest != null && activeProject != null) {
            activeProject.getItems().clear();
            activeProject.getItems().addAll(oldest);
        }
        pending.clear();
    }

    public boolean isLocked() {
        return locked;
    }

    /** Whether a project of the session is active. */
    public boolean isActive() {
        return activeProject != null;
    }

    // ---------------------------------------------------------------- selection and observers

    public Set<Item> getSelection() {
        return selection;
    }

    public void add(Item item) {
        if (item != null && selection.add(item)) {
            notifyObservers(item);
        }
    }

    /** Selects the project at {@code index} and the given item; -1 and null clear the selection. */
    public void select(int index, Item item) {
        selection.clear();
        if (item != null) {
            selection.add(item);
        }
        Project project = getProject(index);
        if (project != null) {
            setActiveProject(project);
        }
        notifyObservers(item);
    }

    public void addObserver(Class<?> key, Object observer) {
        observers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(observer);
    }

    private void notifyObservers(Object changed) {
        for (List<Object> list : observers.values()) {
            for (Object observer : list) {
                if (observer instanceof java.util.function.Consumer) {
                    @SuppressWarnings("unchecked")
                    java.util.function.Consumer<Object> consumer = (java.util.function.Consumer<Object>) observer;
                    consumer.accept(changed);
                }
            }
        }
    }

    /** Asks the views of the application to redraw. */
    public void refreshViews() {
        notifyObservers(this);
    }

    // ---------------------------------------------------------------- jobs

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isProcessing() {
        return processing.get();
    }

    public boolean isAborted() {
        return aborted.get();
    }

    /** Asks the running job to stop. */
    public void abort() {
        aborted.set(true);
    }

    public void cancelTask() {
        abort();
    }

    /** Starts applying the brush settings: the abort state of an earlier job is cleared. */
    public void beginApply() {
        aborted.set(false);
        processing.set(true);
    }

    /** Applies the brush style to the patches; {@code autoApply} keeps applying it to new ones. */
    public void applyStyle(BrushStyle brushStyle, boolean autoApply) {
        this.style = brushStyle;
        this.autoApply = autoApply;
        processing.set(false);
        notifyObservers(brushStyle);
    }

    public boolean isAutoApply() {
        return autoApply;
    }

    public ImageLayout getImageLayout() {
        return imageLayout;
    }

    /**
     * The entries of the active project whose host is {@code host} (every entry for null); none
     * while the opacity of the applied brush is below {@code minIntensity}.
     */
    public List<CategoryFilter> findMatches(Object host, float minIntensity) {
        List<CategoryFilter> matches = new ArrayList<>();
        if (activeProject == null) {
            return matches;
        }
        for (AbstractFeature feature : activeProject.getItems()) {
            if (!(feature instanceof CategoryFilter)) {
                continue;
            }
            if (host != null && !host.equals(feature.getHost())) {
                continue;
            }
            if (style != null && style.getOpacity() < minIntensity) {
                continue;
            }
            matches.add((CategoryFilter) feature);
        }
        return matches;
    }

    /** A log for a job of this session. */
    public Log2 newLog(String title) {
        return ProgressReporterFactory.createLogger(title);
    }

    public Log2 createLog(String title) {
        return newLog(title);
    }

    // ---------------------------------------------------------------- storage and publishing

    /** The resolver of the program's folders. */
    public PathResolver getPathResolver() {
        return PathResolver.getInstance();
    }

    /** The folder of the session; a temporary one until set. */
    public synchronized Path getPath() {
        if (root == null) {
            try {
                root = Files.createTempDirectory(null);
            } catch (IOException e) {
                Log.LOG.error(Log.stackTrace(e));
            }
        }
        return root;
    }

    public File getStorage() {
        Path path = getPath();
        return path == null ? null : path.toFile();
    }

    public Document3 getDocument() {
        return AppContext3.getRegistry().find(Document3.class);
    }

    /** The folder projects are published into: the export folder of the project published last (else of the active one). */
    public synchronized Path getPublishDir() {
        if (publishDir == null) {
            publishDir = getPathResolver().getExportDirectory(String.valueOf(getActiveName()));
        }
        return publishDir;
    }

    public void setOutputPath(Path outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Writes the active project (or the given one) into its publish folder, in the background.
     * Completes with SUCCESS, or with EXCEPTION when there is nothing to write or writing failed,
     * or ABORT when the job was cancelled.
     */
    public CompletableFuture<Payload> publish(Project project) {
        final Project target = project != null ? project : activeProject;
        final int pendingCount = pending.size();
        final int snapshotCount = snapshots.size();
        processing.set(true);
        aborted.set(false);
        return CompletableFuture.supplyAsync(() -> {
            try {
                if (target == null) {
                    return Payload.EXCEPTION;
                }
                Path dir;
                synchronized (this) {
                    publishDir = getPathResolver().getExportDirectory(String.valueOf(target.getName()));
                    dir = Files.createDirectories(publishDir);
                }
                Path file = Files.createTempFile(dir, null, null);
                boolean written;
                try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
                    written = target.write(out, null);
                }
                if (isAborted()) {
                    return Payload.ABORT;
                }
                if (!written) {
                    return Payload.EXCEPTION;
                }
                SwingUtilities.invokeLater(() -> {
                    pending.subList(0, Math.min(pendingCount, pending.size())).clear();
                    for (int i = 0; i < snapshotCount && !snapshots.isEmpty(); i++) {
                        snapshots.removeLast();
                    }
                });
                return Payload.SUCCESS;
            } catch (IOException | RuntimeException e) {
                Log.LOG.error(Log.stackTrace(e));
                return Payload.EXCEPTION;
            } finally {
                processing.set(false);
            }
        });
    }

    /** The folder of the session, and the folders under it kept for each context. */
    public Root getRoot() {
        return rootFolder;
    }

    /** The folder of the session as the project panels and dialogs see it. */
    public final class Root {

        /** The folder of the session. */
        public Path getPath() {
            return Workspace.this.getPath();
        }

        /**
         * The folder kept for the context (a document, a project): the folder of the session, then
         * the context's name; the folder of the session for no context or a context without a name.
         */
        public Path pathFor(PathKey context) {
            Path base = getPath();
            if (base == null || context == null) {
                return base;
            }
            String name = context.getName();
            return name == null || name.isBlank() ? base : base.resolve(name.trim());
        }
    }

    // ---------------------------------------------------------------- input files

    /** The input files of the session, as the project panel lists them. */
    public Input getInput() {
        return input;
    }

    /** The input files of the session, in the order they were added. */
    public List<File> getInputFiles() {
        return new ArrayList<>(input.files);
    }

    /** Adds the files (not folders, not files already there) to the inputs of the session. */
    public void addFiles(Collection<File> files) {
        if (files == null) {
            return;
        }
        boolean changed = false;
        for (File file : files) {
            changed |= input.add(file);
        }
        if (changed) {
            input.fireChanged();
            notifyObservers(input);
        }
    }

    /** The actions on the inputs of the session, as the project panel offers them. */
    public Actions getActions() {
        return actions;
    }

    /** An action the user starts on the workspace. */
    public interface InputAction {
        void perform();
    }

    /**
     * The actions on the inputs of the session, in the order of the project panel's buttons: 0 asks
     * for files and adds them, 1 asks for a folder and adds its files. Each dialog starts in the
     * folder last chosen.
     */
    public final class Actions {

        private File directory;

        private final InputAction[] all = { this::chooseFiles, this::chooseFolder };

        public InputAction getAction(int index) {
            return all[index];
        }

        private void chooseFiles() {
            JFileChooser chooser = new JFileChooser(directory);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setMultiSelectionEnabled(true);
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                File[] files = chooser.getSelectedFiles();
                if (files.length > 0) {
                    directory = files[0].getParentFile();
                    addFiles(Arrays.asList(files));
                }
            }
        }

        private void chooseFolder() {
            File folder = unnamed.Dispatcher.instance.chooseFolder(null, directory);
            if (folder != null) {
                directory = folder.getParentFile();
                addFolder(folder);
            }
        }
    }

    /** Adds the files directly in the folder, by name, to the inputs of the session. */
    public void addFolder(File folder) {
        if (folder == null || !folder.isDirectory()) {
            return;
        }
        File[] children = folder.listFiles(File::isFile);
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        addFiles(Arrays.asList(children));
    }

    /** The input files of the session, as a list the project panel shows: a row a file. */
    private static final class InputFiles implements Input {

        private final List<File> files = new CopyOnWriteArrayList<>();
        private final EventListenerList listeners = new EventListenerList();

        boolean add(File file) {
            if (file == null || !file.isFile()) {
                return false;
            }
            File absolute = file.getAbsoluteFile();
            if (files.contains(absolute)) {
                return false;
            }
            files.add(absolute);
            return true;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <L extends Listener> void addListener(L listener) {
            if (listener != null) {
                listeners.add((Class<L>) listener.getListenerType(), listener);
            }
        }

        /** Tells the listeners that the input files changed. */
        void fireChanged() {
            PropertyHolder event = new PropertyHolder();
            for (Listener listener : listeners.getListeners(Listener.class)) {
                listener.onItemChange(event);
            }
            for (MenuHandler handler : listeners.getListeners(MenuHandler.class)) {
                handler.onItemChange(event);
            }
        }

        @Override
        public SceneNode createView(boolean fill) {
            SceneNode rootNode = new SceneNode();
            rootNode.setEntry(new TransferableNode(null));
            if (fill) {
                for (File file : files) {
                    SceneNode row = new SceneNode();
                    row.setEntry(new TransferableNode(new ParentRef(file.getPath(), file.getName())));
                    rootNode.addChild(row);
                }
            }
            return rootNode;
        }

        @Override
        public String getLabel() {
            return String.valueOf(files.size());
        }

        @Override
        public String getTooltip() {
            return getLabel();
        }

        @Override
        public String getDescription() {
            return null;
        }
    }

    // ---------------------------------------------------------------- renderers of the views

    /** Finds the renderers of the documents in the views of the application. */
    public Tools getTools() {
        return tools;
    }

    /** Finds the renderers of the documents in the views of the application. */
    public static final class Tools {

        /** The renderer of the document: in the current view, else in the first view that draws it; null when none does. */
        public Renderer getRenderer(Document3 document) {
            AppContext context = AppContext.getInstance();
            if (context == null || document == null) {
                return null;
            }
            Renderer found = rendererIn(context.getViewport(), document);
            if (found != null) {
                return found;
            }
            Renderer[] first = new Renderer[1];
            context.forEachView(view -> {
                if (first[0] == null && view instanceof Viewport2 viewport) {
                    first[0] = rendererIn(viewport, document);
                }
            }, true);
            return first[0];
        }

        private static Renderer rendererIn(Viewport2 viewport, Document3 document) {
            ModelViewManager manager = viewport == null ? null : viewport.getSceneGraph();
            return manager == null ? null : manager.getRenderer(document);
        }

        /** What the renderer of the document shows (items, markers, bounds); null when no view draws it. */
        public String describe(Document3 document) {
            Renderer renderer = getRenderer(document);
            return renderer == null ? null : renderer.describe(true, true, true, true);
        }
    }

    // ---------------------------------------------------------------- renderer state

    /** The document nodes the renderers draw. */
    public List<DocumentNode> getNodes() {
        return nodes;
    }

    /** The paths (channels) the renderers project through. */
    public List<PathKey> getChannels() {
        return AppContext3.getInstance().getPaths();
    }

    public NodeGeometry getActiveGeometry() {
        return activeGeometry;
    }

    /** The bounds of the geometry, or of the active project's document when it has none. */
    public BoundingBox2 getBounds(NodeGeometry geometry) {
        return geometry != null ? geometry.getBounds() : null;
    }

    public int getLayer() {
        return layer;
    }

    /**
     * Makes the project active for rendering, with the given geometry, on the layer of the node:
     * false when the project is null or its buffers cannot be created.
     */
    public boolean loadProject(Project project, NodeGeometry geometry, int nodeId) {
        if (project == null) {
            return false;
        }
        setActiveProject(project);
        if (geometry != null) {
            activeGeometry = geometry;
        }
        layer = Math.max(0, nodeId);
        return initialize();
    }

    /** Creates the shared buffers, sized for the current items and channels. */
    public synchronized boolean initialize() {
        ClContext context = ClContext.getInstance();
        if (!context.isReady()) {
            return false;
        }
        int items = Math.max(1, AppContext3.instance().getItems().size());
        int channels = Math.max(1, getChannels().size());
        try {
            int transforms = items * channels * FLOATS_PER_ITEM;
            if (histogramBuffer == null || histogramBuffer.getCapacity() != transforms) {
                histogramBuffer = context.release(histogramBuffer);
                histogramBuffer = context.createBuffer(transforms, CLConstants.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
            }
            if (transformBuffer == null || transformBuffer.getCapacity() != channels * 16) {
                transformBuffer = context.release(transformBuffer);
                transformBuffer = context.createBuffer(channels * 16, CLConstants.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
            }
            if (depthBuffer == null || depthBuffer.getCapacity() != channels) {
                depthBuffer = context.release(depthBuffer);
                depthBuffer = context.createBuffer(channels, CLConstants.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
            }
            if (opacityBuffer == null || opacityBuffer.getCapacity() != items) {
                opacityBuffer = context.release(opacityBuffer);
                opacityBuffer = context.createBuffer(items, CLConstants.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
            }
            if (incidenceBuffer == null || incidenceBuffer.getCapacity() != items * channels) {
                incidenceBuffer = context.release(incidenceBuffer);
                incidenceBuffer = context.createBuffer(items * channels, CLConstants.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
            }
        } catch (OpenClException e) {
            Log.LOG.error(Log.stackTrace(e));
            clearCaches();
            return false;
        }
        aborted.set(false);
        return true;
    }

    /** Makes the geometry the active one; false when there is none or it has no valid bounds. */
    public boolean prepareGeometry(NodeGeometry geometry) {
        if (geometry == null) {
            return activeGeometry == null;
        }
        activeGeometry = geometry;
        return BoundingBox2.isValid(geometry.getBounds());
    }

    public ClArray<FloatBuffer> getTransformBuffer() {
        return transformBuffer;
    }

    public ClArray<FloatBuffer> getHistogramBuffer() {
        return histogramBuffer;
    }

    public ClArray<FloatBuffer> getDepthBuffer() {
        return depthBuffer;
    }

    public ClArray<FloatBuffer> getOpacityBuffer() {
        return opacityBuffer;
    }

    public ClArray<FloatBuffer> getIncidenceBuffer() {
        return incidenceBuffer;
    }

}
