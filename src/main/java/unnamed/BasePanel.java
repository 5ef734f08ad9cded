package unnamed;

import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

/**
 * Base of the tool bar panels of a session window: it holds the session's host and the size level the panel's
 * buttons are made at, builds its controls with {@link #initialize()} and updates them with
 * {@link #refreshVisibility()}.
 */
public abstract class BasePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Icon size of the panels made at level 0 or below. */
	public static final int DEFAULT_ICON_SIZE = 24;

	/** The font of the panels' buttons. */
	public static final Font font = UIManager.getFont("Button.font");

	/** Opaque switches read by the panels; 0 in normal use. */
	private static int flag;
	private static int mode;

	private final ComponentHost host;
	private final int level;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private String buttonText = "";

	protected BasePanel(ComponentHost host, int level) {
		this.host = host;
		this.level = level;
	}

	/** Builds the controls of the panel. */
	public abstract boolean initialize();

	/** Updates the visibility and state of the controls; true when the panel handled it. */
	public boolean refreshVisibility() {
		return onUpdate();
	}

	/** Same as {@link #refreshVisibility()} for panels that override this one. */
	public boolean onUpdate() {
		revalidate();
		repaint();
		return true;
	}

	public ComponentHost getHost() {
		return host;
	}

	/** Same as {@link #getHost()}. */
	public ComponentHost getContext() {
		return host;
	}

	/** Same as {@link #getHost()}. */
	public ComponentHost getController() {
		return host;
	}

	/** The split pane of the session window. */
	public JSplitPane getSplitPane() {
		return host.getSplitPane();
	}

	/** Shows a state on a toggle button: selected as {@code selected}, usable when {@code enabled}. */
	protected void applyState(JToggleButton button, boolean selected, boolean enabled) {
		button.setSelected(selected);
		button.setEnabled(enabled);
	}

	/** The size level the panel was made at. */
	public int getLevel() {
		return level;
	}

	/** The size of the panel's icons. */
	public int getIconSize() {
		return level > 0 ? level : DEFAULT_ICON_SIZE;
	}

	/** Same as {@link #getIconSize()}. */
	public int getButtonSize() {
		return getIconSize();
	}

	/** Same as {@link #getIconSize()}. */
	public int getDock() {
		return getIconSize();
	}

	/** The group of the panel's radio buttons. */
	public ButtonGroup getButtonGroup() {
		return buttonGroup;
	}

	/** Same as {@link #getButtonGroup()}. */
	public ButtonGroup getButtonContext() {
		return buttonGroup;
	}

	/** The text shown beside the icons of the panel's buttons ("" for icons only). */
	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String text) {
		this.buttonText = text == null ? "" : text;
	}

	/** Same as {@link #getButtonText()}. */
	public String getIcon() {
		return getButtonText();
	}

	public static int getFlag() {
		return flag;
	}

	public static void setFlag(int value) {
		flag = value;
	}

	/** Same as {@link #getFlag()}. */
	public static int flag() {
		return flag;
	}

	/** Same as {@link #getFlag()}. */
	public static int getBaseLevel() {
		return flag;
	}

	/** Same as {@link #getFlag()}. */
	public static int buildState() {
		return flag;
	}

	/** Same as {@link #getFlag()}. */
	public static int flowState() {
		return flag;
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int value) {
		mode = value;
	}
}
