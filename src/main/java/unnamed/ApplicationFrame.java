package unnamed;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import filter.Workspace;

/**
 * The main window of a session: the frame its context shows, whose components are hosted by a
 * {@link ComponentHost}; the notices of the session go to its {@link NotificationTray}, its
 * layers are kept in a {@link LayerRegistry}, its files in the {@link Workspace}. The window
 * shows the host's split pane with the project panel (the workspace and its toolbar) on the left and
 * the first 3D view of the session on the right.
 * The window made last is the current one.
 */
public class ApplicationFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static ApplicationFrame instance;

	private final AppContext2 context;
	private final ComponentHost host;
	private final ProjectPanel projectPanel;
	private final ViewDockable view;

	public ApplicationFrame(AppContext2 context, String title) {
		super(title);
		this.context = context;
		this.host = new ComponentHost(context, this);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		context.setFrame(this);
		context.setCallbackTarget(host);
		if (context.getEventDispatcher() == null) {
			context.setEventDispatcher(NotificationTray.getInstance());
		}
		if (context.getLayers() == null) {
			context.setLayers(new LayerRegistry());
		}
		if (context.getWorkspace() == null) {
			context.setWorkspace(Workspace.getInstance());
		}
		instance = this;
		projectPanel = new ProjectPanel(host, new bibliothek.util.Path("project"), new PropertyStore());
		host.getSplitPane().setLeftComponent(projectPanel.getPanel());
		view = new ViewDockable(host, "0", "0", 0, ViewDockable.class.getSimpleName() + 0);
		host.getSplitPane().setRightComponent(view.getComponent());
		host.setDockableShown(view, true);
		setContentPane(host.getSplitPane());
		setSize(1024, 768);
		setLocationRelativeTo(null);
	}

	/** The main window of the current session, or null before one is made. */
	public static ApplicationFrame getInstance() {
		return instance;
	}

	public AppContext2 getContext() {
		return context;
	}

	public ComponentHost getHost() {
		return host;
	}

	/** The project panel of the window: the workspace, its files and folders. */
	public ProjectPanel getProjectPanel() {
		return projectPanel;
	}

	/** The first 3D view of the window. */
	public ViewDockable getView() {
		return view;
	}

	/** The workspace of the session. */
	public Workspace getWorkspace() {
		return context.getWorkspace();
	}
}
