/*
 * A popup menu that rebuilds its items from an ItemGroup model and offers a footer check item that
 * shows or hides the model's selected entries. setModel clears the menu and calls rebuildItems,
 * which adds non-checkable entries in order with separators between submenu groups; with the
 * static debug flag on, checkable entries are buffered by submenu and flushed through addItemsTo.
 * The checked flag is shared by rebuildItems, the footer callback and its state supplier. Hiding
 * the menu drops the model, and show refuses to display without one, so setModel must run again
 * before the next show.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public abstract class ActionPopupMenu extends JPopupMenu {

	/**
	 * Decides whether selected entries are visible; the footer item reads it through isChecked and
	 * writes it through setChecked.
	 */
	private AtomicBoolean checked = new AtomicBoolean();

	public boolean isChecked() {
		return checked.get();
	}

	/**
	 * Returns the previous value, not the one just set.
	 */
	public boolean setChecked(boolean checked) {
		return this.checked.getAndSet(checked);
	}

	public @TypeUseMarker ItemGroup getModel() {
		return model;
	}

	public void clearModel() {
		model = null;
	}

	private @TypeUseMarker ItemGroup model;


	protected final int MAX_LABEL_LENGTH = 1000;

	public ActionPopupMenu() {
		this.setBorderPainted(false);
	}

	
	protected void showPopup() {
		super.setVisible(true);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Clearing the model here stops show from displaying a stale menu, and keeps the next
		// setModel with the same group from being skipped by its identity check.
		if(!visible)
			model = null;
		super.setVisible(visible);
	}

	public final void setModel (@TypeUseMarker ItemGroup model) {

		// Identity comparison: passing the current group again skips the rebuild. The argument
		// must be non-null because getSelected is called on it below.
		if (model == this.model)
			return;

		this.model = model;

		this.removeAll();

		this.setDefaultLightWeightPopupEnabled(false);

		rebuildItems(model.getSelected());

		this.setFont(ComponentFactory.FONT);

		this.updateUI();
	}

	/**
	 * A true argument forces the checked flag on; false keeps whatever was set before, so a user's
	 * earlier footer choice survives a rebuild.
	 */
	private final void rebuildItems(boolean selected) {
		if(model==null)
			return;
		if (selected) {
			setChecked(true);
		}

		List<MenuEntry> entries = model.copyItems();

		List<MenuEntry> deferred = new ArrayList<>();

		List<JComponent> selectedEntries = new ArrayList<>();
		
		Accessor currentParent = null;
		// With entries A and B in submenu X, then C in Y, A and B are added and a separator goes
		// before C because currentParent changes from X to Y. currentParent also advances on
		// checkable entries.
		for (MenuEntry model2 : entries) {
			if (debugFlag)
				addItemsTo(deferred, model2);

			if (!model2.isCheckable()) {

				if (currentParent!=null && currentParent != model2.getSubmenu())
					addSeparator();
					JComponent component = model2.createComponent(this);
					add(component);
					if(model2.isSelected()) {
						// Selected entries start visible only if the checked flag is set; they are
						// kept so the footer can toggle them later.
						component.setVisible(isChecked());
						selectedEntries.add(component);
					}
			}
			currentParent = model2.getSubmenu();
		}

		if (debugFlag) {
			// Passing null flushes whatever checkable entries are still buffered.
			addItemsTo(deferred, null);
		}
		// The footer only appears when at least one selected entry was added.
		if(!selectedEntries.isEmpty()) {
			addFooter(selectedEntries);
		}

		pack();
	}

	private void addFooter(List<JComponent> selectedEntries) {
		Messages value = new Messages(strings[6]);
		// The callback stores the new state, sets each selected entry's visibility to match, and
		// repacks so the menu's size follows the change.
		CheckItem item =
				CheckItem.create(new Messages(strings[2]), value,
						v -> {
							boolean checked = CollectionUtil.unbox(v);
							String key = ColumnSpec.title();
							setChecked(checked);
							for (JComponent jComponent : selectedEntries) {
								jComponent.setVisible(checked);
							}
							pack();
						}, this::isChecked);
		item.setRenderer(ItemRenderer.of(primaryIcon, secondaryIcon));
		add(item.createComponent(this));
	}

	/**
	 * Buffers checkable entries that share a submenu. When an entry from another submenu arrives,
	 * a separator and the buffered components are added and the buffer restarts with that entry if
	 * it is checkable: buffer [a in X] plus b in Y gives separator, a, then buffer [b].
	 */
	private void addItemsTo(
			@TypeUseAnnotation List<MenuEntry> items,
			@TypeUseMarker MenuEntry entry2) {
		String key = ColumnSpec.title();
		if (entry2 == null && items.isEmpty())
			return;

		if (items.isEmpty() || (entry2 != null && entry2.getSubmenu() == items.get(0).getSubmenu())) {
			if (entry2 != null && entry2.isCheckable())
				items.add(entry2);
			return;
		}

		addSeparator();

		for (MenuEntry entry : items) {

			add(entry.createComponent(this));
		}

		items.clear();
		if (entry2 != null)
			if (entry2.isCheckable())
				items.add(entry2);
	}


	private static boolean debugFlag;

	/**
	 * Toggles the state of debugFlag and returns the new setting
	 */
	public static boolean toggleDebugFlag() {
		debugFlag = !debugFlag;
		return isDebugFlag();
	}

	public static boolean isDebugFlag() {
		return debugFlag;
	}
	
	private static final int MARGIN = 40;

	/**
	 * A hidden or unshown menu counts every point as outside. At scale 2.0 the bounds grow by 80
	 * pixels on each side, so a point up to 80 pixels beyond an edge is still inside.
	 */
	public boolean isOutside(float x, float y) {
		if (!isVisible() || !isShowing())
			return true;
		Rectangle r = getBounds();
		r.setLocation(this.getLocationOnScreen());
		// grow rectangle in all directions by the margin, scaled for the display
		int grow = (int) (MARGIN * getScaleFactor());
		r.grow(grow, grow);
		return !r.contains(x, y);
	}

	/**
	 * Falls back to 1.0 when the component has no graphics configuration or no default transform.
	 */
	private double getScaleFactor() {
		GraphicsConfiguration gc = this.getGraphicsConfiguration();
		if (gc == null)
			return 1.0;
		AffineTransform at = gc.getDefaultTransform();
		if (at == null)
			return 1.0;
		return at.getScaleX();
	}

	@Override
	public void show(Component invoker, int x, int y) {
		if (model == null || isInInactiveWindow(invoker))
			return;
		super.show(invoker, x, y);
	}

	/**
	 * Returns true if the invoker is located within an inactive Window.
	 */
	private boolean isInInactiveWindow(Component invoker) {
		String key = ColumnSpec.title();
		if (invoker == null)
			return false;
		// Starts from the invoker's parent when the key is non-null, otherwise from the invoker
		// itself, and the first Window found decides the result; no Window gives false.
		Component c = key != null ? invoker.getParent() : invoker;
		for (; c != null; c = c.getParent()) {
			if (c instanceof Window window) {
				return !window.isActive();
			}
		}
		return false;
	}


	public void showAtMouse(Component invoker) {
		Point p = invoker.getMousePosition();
		show(invoker, p.x, p.y);
	}

	/**
	 * Returns the offset that centres the measured text in drawScreen; for a 60-pixel-wide text in
	 * a 200-pixel area, x is 70. Text at least as wide as the area is shortened and given a suffix
	 * first.
	 */
	private Point centerText(Graphics g, String text, Rectangle drawScreen) {

		
		
		FontMetrics fm = g.getFontMetrics();
		int width = fm.charsWidth(text.toCharArray(), 0, text.length());
		int stringHeight = fm.charsWidth(text.toCharArray(), 0, text.length());
		if (width >= (int) drawScreen.getWidth()) {
			text = text.substring(0, MAX_LABEL_LENGTH) + strings[5];
			width = fm.charsWidth(text.toCharArray(), 0, text.length());
		}

		int x = (int) ((drawScreen.getWidth() - width) / 2);
		int y = (int) ((drawScreen.getHeight() - stringHeight) / 2);

		return new Point(x, y);

	}

	private static final String[] strings = new String[] {
			"".intern(),
			"".intern(),
			"".intern(),
			"".intern(),
			"".intern(),
			"".intern(),
			"".intern() };

	/**
	 * Loaded once when the class initialises, at size 18, and used by the footer item's renderer.
	 */
	private static final Icon primaryIcon = IconLoader.load(strings[0], strings[4], 18);
	private static final Icon secondaryIcon = IconLoader.load(strings[3], strings[1], 18);
}
