package unnamed;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jogamp.vecmath.Tuple3d;

import geometry.MutablePoint3d;
import geometry.Tuple3Base;

/**
 * Edits a 3D value (a position, a displacement, a direction or angles) in three number fields, with an optional
 * row of tool buttons and an input session (started by a tool, ended by {@link #finishInput()} or
 * {@link #stopSession(boolean)}) during which the value comes from the scene.
 */
public class PositionEditor extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Observers of one property of the editor. */
	private static final class Observers extends Observable {
		void fire(Object value) {
			setChanged();
			notifyObservers(value);
		}
	}

	/** Number of columns of the layout: the three fields. */
	protected int columnCount = 3;
	/** The layout of the editor. */
	protected ActionGroup layoutGroup;
	/** How the value may be used. */
	protected AccessMode accessMode;
	/** The kind of value edited. */
	protected final PropertyType type;
	/** The panel of the tool buttons, or null without buttons. */
	protected JPanel buttonPanel;
	/** The value shown. */
	protected MutablePoint3d currentVector = new MutablePoint3d();

	private final Messages label;
	private final boolean withButtons;
	private final JPanel statusPanel;
	private final List<JSpinner> fields = new ArrayList<>();
	private final Map<EditorProperty, Observers> observers = new EnumMap<>(EditorProperty.class);
	private Runnable activateAction;
	private Runnable deactivateAction;
	private Consumer<MutablePoint3d> changeListener;
	private Consumer<MutablePoint3d> pointHandler;
	private PathKey source;
	private MutablePoint3d sessionStart;
	private boolean active;
	private boolean updating;

	public PositionEditor(Messages label, boolean withButtons, PropertyType type, AccessMode accessMode,
			JPanel statusPanel) {
		this.label = label;
		this.withButtons = withButtons;
		this.type = type;
		this.accessMode = accessMode == null ? AccessMode.ENABLED : accessMode;
		this.statusPanel = statusPanel;
		buildLayout();
		for (int i = 0; i < 3; i++) {
			JSpinner field = new JSpinner(new SpinnerNumberModel(0.0, null, null, 0.1));
			field.addChangeListener(e -> onFieldChanged());
			fields.add(field);
			add(field);
		}
		initButtons();
		updateEnabledState();
	}

	/** Sets the layout of the editor: one column per field. */
	protected void buildLayout() {
		layoutGroup = new ActionGroup();
		setLayout(layoutGroup.createLayout());
	}

	/** Makes the panel of the tool buttons, when the editor has them. */
	protected void initButtons() {
		if (!withButtons) {
			return;
		}
		buttonPanel = statusPanel != null ? statusPanel : new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		if (buttonPanel.getParent() == null && buttonPanel != statusPanel) {
			add(buttonPanel);
		}
		if (label != null && buttonPanel.getComponentCount() == 0 && !label.toString().isEmpty()) {
			buttonPanel.add(new JLabel(label.toString()));
		}
	}

	/** Enables the fields as the access mode says. */
	public void updateEnabledState() {
		boolean enabled = accessMode == AccessMode.ENABLED;
		for (JSpinner field : fields) {
			field.setEnabled(enabled);
		}
		setVisible(accessMode != AccessMode.HIDDEN);
	}

	/** The value shown, as a new point. */
	public MutablePoint3d getCurrentValue() {
		return new MutablePoint3d(currentVector);
	}

	/** Shows a value given as a 3D tuple; anything else is ignored. */
	public void setEntry(Object entry) {
		if (entry instanceof Tuple3Base) {
			Tuple3Base t = (Tuple3Base) entry;
			show(t.getXDouble(), t.getYDouble(), t.getZDouble());
		}
		else if (entry instanceof Tuple3d) {
			Tuple3d t = (Tuple3d) entry;
			show(t.x, t.y, t.z);
		}
	}

	/**
	 * Shows {@code vector} as the value of the given mode; with {@code notify} set, the change listener and the
	 * observers of {@link EditorProperty#EDITED} are told.
	 */
	public void setVector(DirectionMode mode, Tuple3d vector, boolean notify) {
		if (vector == null) {
			return;
		}
		show(vector.x, vector.y, vector.z);
		if (notify) {
			fireChanged();
		}
	}

	/** The coordinate system the value is shown in. */
	public void setSource(PathKey source) {
		this.source = source;
	}

	/** Shows the current value again. */
	public void refresh() {
		show(currentVector.x, currentVector.y, currentVector.z);
		updateEnabledState();
	}

	public void setActivateAction(Runnable action) {
		this.activateAction = action;
	}

	public void setDeactivateAction(Runnable action) {
		this.deactivateAction = action;
	}

	/** Sets what is told about the values typed or picked. */
	public void setChangeListener(Consumer<MutablePoint3d> listener) {
		this.changeListener = listener;
	}

	/** Sets what is told about the points picked in the scene during an input session. */
	public void setPointHandler(Consumer<MutablePoint3d> handler) {
		this.pointHandler = handler;
	}

	public void addObserver(EditorProperty key, Observer observer) {
		observers.computeIfAbsent(key, k -> new Observers()).addObserver(observer);
	}

	/** Whether an input session runs. */
	public boolean isActive() {
		return active;
	}

	/** Starts an input session: the value is kept to be restored when the session is cancelled. */
	public void startTool() {
		sessionStart = new MutablePoint3d(currentVector);
		active = true;
		if (activateAction != null) {
			activateAction.run();
		}
	}

	/** Ends the input session, keeping the value. */
	protected void finishInput() {
		deactivate(false);
	}

	/** Ends the input session; with {@code revert} set the value from before the session is shown again. */
	protected void stopSession(boolean revert) {
		deactivate(revert);
	}

	/** Ends the input session; with {@code revert} set the value from before the session is shown again. */
	protected synchronized void deactivate(boolean revert) {
		if (!active) {
			return;
		}
		active = false;
		if (revert && sessionStart != null) {
			show(sessionStart.x, sessionStart.y, sessionStart.z);
			fireChanged();
		}
		sessionStart = null;
		if (deactivateAction != null) {
			deactivateAction.run();
		}
	}

	/**
	 * Takes a point picked in the scene during an input session.
	 *
	 * @return whether the point was taken
	 */
	protected synchronized boolean handleClick(SceneNode2 node) {
		if (!active || node == null || node.getAttachment() == null) {
			return false;
		}
		MutablePoint3d point = node.getAttachment().getElement();
		if (pointHandler != null) {
			pointHandler.accept(point);
		}
		return true;
	}

	/**
	 * Follows the mouse dragged in the scene during an input session; nothing here.
	 *
	 * @return whether the drag was taken
	 */
	protected boolean handleDrag(SceneNode2 node) {
		return false;
	}

	private void show(double x, double y, double z) {
		currentVector.set(x, y, z);
		updating = true;
		try {
			fields.get(0).setValue(x);
			fields.get(1).setValue(y);
			fields.get(2).setValue(z);
		}
		finally {
			updating = false;
		}
	}

	private void onFieldChanged() {
		if (updating) {
			return;
		}
		currentVector.set(((Number) fields.get(0).getValue()).doubleValue(),
				((Number) fields.get(1).getValue()).doubleValue(), ((Number) fields.get(2).getValue()).doubleValue());
		fireChanged();
	}

	private void fireChanged() {
		if (changeListener != null) {
			changeListener.accept(new MutablePoint3d(currentVector));
		}
		Observers edited = observers.get(EditorProperty.EDITED);
		if (edited != null) {
			edited.fire(Boolean.TRUE);
		}
	}
}
