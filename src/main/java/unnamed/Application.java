package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import filter.Workspace;
import geometry.Matrix4Double;

/**
 * The running program as its windows see it: its data folder, its workspace and model, the
 * transforms between its documents, and the listeners of its contexts.
 */
public final class Application {

	private static final Application INSTANCE = new Application();

	private final List<Object> listeners = new CopyOnWriteArrayList<>();

	private Application() {
	}

	public static Application getInstance() {
		return INSTANCE;
	}

	/** The folder where the program keeps its data. */
	public String getDataDirectory() {
		return getDefaultPath().toString();
	}

	/** The folder proposed for the files the program makes: its data folder. */
	public Path getDefaultPath() {
		return AppContext.getRootPath();
	}

	public Workspace getWorkspace() {
		return AppContext2.getInstance().getWorkspace();
	}

	/** The description of the program: its name, version and system. */
	public PathResolver getModel() {
		return PathResolver.getInstance();
	}

	/** Registers {@code listener}; a context listener is told about the contexts of the program. */
	public void addListener(Object listener) {
		if (listener == null || listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		if (listener instanceof ContextListener) {
			AppContext context = AppContext.getInstance();
			if (context != null) {
				context.addListener((ContextListener) listener);
			}
		}
	}

	public void removeListener(Object listener) {
		listeners.remove(listener);
	}

	public List<Object> getListeners() {
		return new ArrayList<>(listeners);
	}

	/** The transform from the frame of {@code from} to that of {@code to}. */
	public static Matrix4Double getTransform(Object from, Object to) {
		return AppContext3.getTransform(from, to);
	}

	/** The context of the document {@code object} belongs to; null for an object of no document. */
	public static Context3 contextOf(Object object) {
		Document3 document = null;
		if (object instanceof Document3) {
			document = (Document3) object;
		} else if (object instanceof Document2) {
			document = ((Document2) object).getDocument();
		} else if (object instanceof Node3) {
			document = ((Node3) object).getDocument();
		} else if (object instanceof ItemNode<?>) {
			Object value = ((ItemNode<?>) object).getValue();
			if (value instanceof Document2) {
				document = ((Document2) value).getDocument();
			}
		}
		return document != null ? new Context3(document) : null;
	}
}
