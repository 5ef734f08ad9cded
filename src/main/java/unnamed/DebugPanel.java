package unnamed;

import java.util.List;

import javax.swing.event.EventListenerList;

import filter.Project;
import filter.Workspace;

/**
 * The list of the projects of a workspace as the debug tab of the project panel shows it: a row a
 * project, named after it.
 */
public class DebugPanel implements Observable2 {

	private final Workspace workspace;
	private final EventListenerList listeners = new EventListenerList();

	public DebugPanel(Workspace workspace) {
		this.workspace = workspace;
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <L extends Listener> void addListener(L listener) {
		if (listener != null) {
			listeners.add((Class<L>) listener.getListenerType(), listener);
		}
	}

	/** Tells the listeners that the projects of the workspace changed. */
	public void fireChanged() {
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
		SceneNode root = new SceneNode();
		root.setEntry(new TransferableNode(null));
		if (fill && workspace != null) {
			List<Project> projects = workspace.getProjects();
			if (projects != null) {
				for (Project project : projects) {
					SceneNode row = new SceneNode();
					row.setEntry(new TransferableNode(new ParentRef(String.valueOf(project.hashCode()), project.getName())));
					root.addChild(row);
				}
			}
		}
		return root;
	}

	@Override
	public String getLabel() {
		return workspace != null && workspace.getPath() != null ? workspace.getPath().toString() : "";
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
