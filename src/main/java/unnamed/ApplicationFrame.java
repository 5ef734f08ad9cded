package unnamed;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import filter.Workspace;

/**
 * The main window of a session: the frame its context shows, whose components are hosted by a
 * {@link ComponentHost}. The window made last is the current one.
 */
public class ApplicationFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static ApplicationFrame instance;

	private final AppContext2 context;
	private final ComponentHost host;

	public ApplicationFrame(AppContext2 context, String title) {
		super(title);
		this.context = context;
		this.host = new ComponentHost(context, this);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		context.setFrame(this);
		context.setCallbackTarget(host);
		instance = this;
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

	/** The workspace of the session. */
	public Workspace getWorkspace() {
		return context.getWorkspace();
	}
}
