/*
 * Lets the user set a direction vector from a button panel of up to four buttons. One button runs
 * a CenterViewAction, one starts a point-picking step, one starts a vector step, and one flips the
 * current direction. Each step is stored in activeTool and handed to SelectionManager together
 * with a callback that applies the resulting vector and calls finishInput. While the point step
 * runs, handleClick feeds picks into it and handleDrag turns the first pick plus the dragged point
 * into a live direction. A new step must go through cancelSession first, and deactivate clears the
 * shared step state and refreshes the listener.
 */
package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3d;
import geometry.Tuple3Distance;
import geometry.Vector3Double;
import geometry.Vector3Float;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ToolPanel extends PositionEditor {

	/**
	 * Only one LineMeasureTool is held, so a later call replaces the earlier one; with null,
	 * handleClick, handleDrag and deactivate skip notification.
	 */
	public void setListener(LineMeasureTool lineTool) {
		this.listener = lineTool;
	}

	// ---------------------------------------------------------------------
	// Owned state
	// ---------------------------------------------------------------------

	private AbstractButton secondButton;

	/**
	 * Each button stays null when its access mode is HIDDEN, which is why updateEnabledState
	 * checks every one before use.
	 */
	private AbstractButton firstButton;

	private AbstractButton thirdButton;

	private AbstractButton fourthButton;

	/** The active input step, or {@code null} when inactive. */
	@TypeUseMarker
	protected AsyncStep activeTool;

	/** Optional anchor point handed to the point step (may be null). */
	protected MutablePoint3d anchor;

	/**
	 * Axis handed to listener.applyColor when a click brings the point step to index 1; it is set
	 * only through setTarget.
	 */
	protected Axis target;

	protected LineMeasureTool listener;

	/**
	 * Returns {@code true} while an input step is active.
	 *
	 * @return {@code true} when an input step is active
	 */
	@Override
	public boolean isActive() {
		return activeTool != null;
	}

	/**
	 * The enabled flag passed to the superclass is true only when directionEnabled is exactly
	 * ENABLED.
	 */
	public ToolPanel(@TypeUseAnnotation Messages messages, boolean showIcon, boolean useShift, PropertyType labelText,
			AccessMode directionEnabled, JPanel posStatus) {
		super(messages, directionEnabled == AccessMode.ENABLED, labelText, directionEnabled, posStatus);
	}

	// ---------------------------------------------------------------------
	// Layout
	// ---------------------------------------------------------------------

	/**
	 * Builds the layout from columns of equal width.
	 */
	@Override
	protected void buildLayout() {
		String flag = ComponentBinder.getFlag();
		// Each column gets the integer share 100 / columnCount, so 3 columns give 33 each and the
		// total can fall short of 100.
		String cellConstraints = String.format(strings[12], 100 / columnCount);
		StringBuilder buffer = new StringBuilder();
		int pos = 0;
		// with the flag set, the first column is appended before the bound is checked
		if (flag != null) {
			buffer.append(cellConstraints);
			pos++;
		}
		while (pos < columnCount) {
			buffer.append(cellConstraints);
			pos++;
		}
		layoutGroup = new ActionGroup(strings[0], buffer.toString(), strings[15]);
		setLayout(layoutGroup.createLayout());
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>
	 * Adds the four tool buttons to the button panel.
	 */
	@Override
	protected void initButtons() {
		super.initButtons();
		// All four modes are ENABLED, so addButtons builds every button; it skips a button only
		// for HIDDEN.
		addButtons(buttonPanel, AccessMode.ENABLED, AccessMode.ENABLED, AccessMode.ENABLED, AccessMode.ENABLED

		);
	}

	/**
	 * Enables or disables the tool buttons according to the current
	 * {@link #accessMode}.
	 */
	@Override
	public void updateEnabledState() {
		super.updateEnabledState();
		// Any mode other than ENABLED disables all four buttons.
		boolean enabled = accessMode == AccessMode.ENABLED;
		if (firstButton != null)
			firstButton.setEnabled(enabled);
		if (secondButton != null)
			secondButton.setEnabled(enabled);
		if (thirdButton != null)
			thirdButton.setEnabled(enabled);
		if (fourthButton != null)
			fourthButton.setEnabled(enabled);
	}

	private void addButtons(JPanel panel1, AccessMode firstAccess, AccessMode secondAccess, AccessMode thirdAccess,
			AccessMode fourthAccess

	) {

		// Falls back to this panel itself when no button panel is supplied.
		JPanel panel = panel1 != null ? panel1 : this;

		String baseIconPath = strings[1];

		int iconSizeInt = 16;

		boolean iconMode = true;

		if (firstAccess != AccessMode.HIDDEN) {
			List<String> keys = ButtonFactory.listOf(strings[13], strings[3], strings[10]);

			Messages messages = new Messages(strings[4]);

			CenterViewAction diffOrbit = new CenterViewAction(this, "");
			ButtonFactory factory = new ButtonFactory(Messages.DEFAULT, messages, keys, iconSizeInt, firstAccess,
					iconMode, JButton.class).iconPath(baseIconPath).withAction(diffOrbit);

			firstButton = factory.build();
			panel.add(firstButton);
		}

		if (secondAccess != AccessMode.HIDDEN) {
			List<String> keys = ButtonFactory.listOf(strings[2]);
			// The second button starts the point-pick step through startTool.
			Action action = ButtonFactory.actionOf(this::startTool);
			ButtonFactory factory = new ButtonFactory(Messages.DEFAULT, new Messages(strings[6]), keys,
					iconSizeInt, secondAccess, iconMode, JButton.class).iconPath(baseIconPath).withAction(action);

			secondButton = factory.build();
			panel.add(secondButton);
		}

		if (thirdAccess != AccessMode.HIDDEN) {
			List<String> keys = ButtonFactory.listOf(strings[9]);
			// The third button starts the vector step through startAltTool.
			Action action = ButtonFactory.actionOf(this::startAltTool);
			ButtonFactory factory = new ButtonFactory(Messages.DEFAULT, new Messages(strings[7]), keys,
					iconSizeInt, thirdAccess, iconMode, JButton.class).iconPath(baseIconPath).withAction(action);

			thirdButton = factory.build();
			panel.add(thirdButton);
		}

		// Button that negates the current direction
		if (fourthAccess != AccessMode.HIDDEN) {
			List<String> keys = ButtonFactory.listOf(strings[18]);
			Action action = ButtonFactory.actionOf(this::applyNegatedDirection);
			ButtonFactory factory = new ButtonFactory(Messages.DEFAULT, new Messages(strings[16]), keys,
					iconSizeInt, fourthAccess, iconMode, JButton.class).iconPath(baseIconPath).withAction(action);

			fourthButton = factory.build();
			panel.add(fourthButton);
		}

	}

	protected void cancelSession(boolean revert) {
		String flag = ComponentBinder.getFlag();
		SelectionManager manager = SelectionManager.getInstance();
		// With a step running, stopSession runs before the pending SelectionManager input is
		// cancelled, so the session is closed before its input is dropped.
		if (activeTool != null) {
			stopSession(revert);
			manager.cancelPendingInput(true);
			if (flag == null) {
				return;
			}
		}
		// Input can be pending in SelectionManager even with no step of this panel active; it is
		// cancelled so the new step is the only input in progress.
		if (manager.getActiveInput() != null) {
			manager.cancelPendingInput(true);
		}
	}

	@Override
	public void startTool() {
		cancelSession(false);
		super.startTool();
		// activeTool is assigned before sendInput so that handleClick and handleDrag already find
		// the step when the first events arrive.
		activeTool = new PointStep();
		Function<Object, StepStatus> callback = result -> {
			String flag = ComponentBinder.getFlag();
			StepStatus outcome;
			// Only a Vector3Double counts as success. Any other result, null included, is logged
			// with its simple class name and reported as FAILED, and finishInput runs on both
			// paths.
			if (result instanceof Vector3Double) {
				Vector3Double geo = (Vector3Double) result;
				applyDirection(geo);
				outcome = StepStatus.SUCCESS;
				if (flag == null) {
					finishInput();
					return outcome;
				}
			}
			Log.LOG.error(strings[11]
					+ (result == null ? strings[8] : result.getClass().getSimpleName()));
			outcome = StepStatus.FAILED;
			finishInput();
			return outcome;
		};
		SelectionManager.getInstance().sendInput(activeTool, anchor, callback);
	}

	@Override
	protected synchronized void deactivate(boolean revert) {
		super.deactivate(revert);
		anchor = null;
		SelectionManager.getInstance().cancelPendingInput(revert);
		activeTool = null;
		if (listener != null) {
			listener.refresh();
		}
	}

	protected void applyNegatedDirection() {
		// Negates a new point built from currentVector and sets it as the DIR3 direction; for
		// example (1, 0, -2) becomes (-1, 0, 2).
		MutablePoint3d negated = new MutablePoint3d(currentVector);
		negated.negate();
		setVector(DirectionMode.DIR3, negated, true);
	}

	protected void applyDirection(Vector3Double vector) {
		// A zero-length vector cannot be normalized, so it leaves the direction unchanged, for
		// example when both picks hit the same point.
		if (vector.lengthSquared() == 0.0)
			return;
		Vector3Double copy = new Vector3Double(vector);
		// The transform is applied before normalizing, so the stored direction has unit length
		// after the transform; if the transform leaves (3, 4, 0) unchanged, the result is (0.6,
		// 0.8, 0).
		CoordinateSystemUtil.applyTransformDirection(copy);
		copy.normalize();
		setVector(DirectionMode.DIR3, copy, true);
	}

	@Override
	protected synchronized boolean handleClick(@TypeUseMarker SceneNode2 node) {
		String flag = ComponentBinder.getFlag();
		if (activeTool == null) {
			Log.LOG.error(strings[14]);
			if (flag == null) {
				return false;
			}
		}
		// Clicks on empty space or on nodes without an attachment are refused and add nothing to
		// the step.
		if (node == null || node.getAttachment() == null) {
			return false;
		}
		MutablePoint3d P = node.getAttachment().getElement();
		PickState input = new PickState(P, PickPolicy.MOUSE_CLICK);
		activeTool.add((Behavior) input);
		// Once the step reports itself complete, the input is finished.
		if (activeTool.isComplete()) {
			finishInput();
			if (flag == null) {
				return true;
			}
		}
		// At index 1 the clicked point becomes the listener's start point and the target axis
		// colour is applied; handleDrag keys off the same index.
		if (activeTool.getIndex() == 1 && listener != null) {
			listener.applyColor(target);
			listener.setStart(P);
		}
		return true;
	}

	@Override
	protected boolean handleDrag(@TypeUseMarker SceneNode2 node) {
		if (activeTool == null) {
			Log.LOG.error(strings[17]);
			return false;
		}
		// Dragging changes the direction only at index 1. It uses the step's first point as one
		// end and the dragged node's element as the other.
		if (activeTool.getIndex() == 1) {
			if (node == null || node.getAttachment() == null) {
				return false;
			}
			MutablePoint3d point = ((PointStep) activeTool).getPoint(0);
			MutablePoint3d point2 = node.getAttachment().getElement();
			if (listener != null) {
				listener.setEnd(point2);
			}
			// applyDirection normalizes this vector, so the drag distance does not matter, only
			// its direction.
			Vector3Double vector = Geometry2.vectorBetween((Tuple3Distance) point, (Tuple3Distance) point2);
			applyDirection(vector);
			return true;
		}
		return false;

	}

	/**
	 * Works like startTool, but runs a VectorStep with no anchor and does not call
	 * super.startTool; a Vector3Float result is widened to Vector3Double before it is applied.
	 */
	protected void startAltTool() {
		cancelSession(false);
		activeTool = new VectorStep();
		Function<Object, StepStatus> callback = result -> {
			String flag = ComponentBinder.getFlag();
			StepStatus outcome;
			if (result instanceof Vector3Float) {
				Vector3Float geo = (Vector3Float) result;
				applyDirection(new Vector3Double(geo));
				outcome = StepStatus.SUCCESS;
				if (flag == null) {
					finishInput();
					return outcome;
				}
			}
			Log.LOG.error(strings[5]
					+ (result == null ? strings[8] : result.getClass().getSimpleName()));
			outcome = StepStatus.FAILED;
			finishInput();
			return outcome;
		};
		SelectionManager.getInstance().sendInput(activeTool, null, callback);
	}

	public Axis getTarget() {
		return target;
	}

	public void setTarget(Axis target) {
		this.target = target;
	}

	/**
	 * Table of 19 strings that the class reads by index for layout constraints, message keys, icon
	 * paths and log text.
	 */
	private static final String[] strings;
	static {
		String[] decoded = new String[19];
		int count = 0;
		String data = "";
		int segmentLength = 27;
		int key = 44;
		boolean secondPart = false;
		int pos = -1;
		// Each segment starts one character after the previous one, and its length is read from
		// the character just before it. After the first part is used up, the loop switches once to
		// a second part with its own length and key, then stops.
		if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
			int index = 0;
			// each character is masked with the part key and a seven-step cycle
			do {
				int mask;
				switch (index % 7) {
					case 0 -> mask = 34;
					case 1 -> mask = 92;
					case 2 -> mask = 117;
					case 3 -> mask = 26;
					case 4 -> mask = 109;
					case 5 -> mask = 49;
					default -> mask = 79;
				}
				// Each character is XORed with the part key combined with one of seven masks
				// chosen by index % 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < data.length()) {
				// the next segment's length is stored in front of it
				segmentLength = data.charAt(pos);
			} else if (!secondPart) {
				secondPart = true;
				data = "";
				segmentLength = 25;
				key = 58;
				pos = -1;
			} else {
				break;
			}
		}
		strings = decoded;
	}
}
