package unnamed;

import java.awt.Graphics2D;
import java.util.Calendar;

import geometry.MutablePoint2f;
import geometry.Vector2;

/**
 * Something drawn on the time line of a schedule (a task, a group label): it draws itself, tells
 * whether a point hits it, describes itself in its tooltip, and tells which items it covers.
 * <p>
 * The drawing methods return whether {@code hitTest} is set and {@code location} hits the object.
 * The kinds of objects name the same methods differently ({@code paint} or {@code drawSelf},
 * {@code describe} or {@code toDescription}); an object draws nothing and hits nothing through the
 * names it doesn't use.
 */
public interface Renderable {

	/** The text of the object's tooltip. */
	default String describe() {
		return toDescription();
	}

	/** Same as {@link #describe()}; the name of the object's type when it describes itself in neither. */
	default String toDescription() {
		return getClass().getSimpleName();
	}

	/** The kind of the object shown in its tooltip. */
	default String getKind() {
		return getClass().getSimpleName();
	}

	/** Places the object at the vertical offset {@code offset}; false when it has no place of its own. */
	default boolean setOffset(int offset) {
		return false;
	}

	/** Whether the object covers {@code item}. */
	default boolean containsChildFor(Item2 item) {
		return false;
	}

	default boolean paint(boolean hitTest, MutablePoint2f location, Graphics2D g, Calendar viewStart, Theme theme,
			SettingsA state, int scrollX) {
		return false;
	}

	default boolean paintSelection(boolean hitTest, MutablePoint2f location, Graphics2D g, Calendar viewStart,
			Theme theme, SettingsA state, int scrollX) {
		return false;
	}

	default boolean drawSelf(boolean hitTest, Vector2 location, Graphics2D g, Calendar viewStart, Theme theme,
			SettingsA state, int scrollX) {
		return false;
	}

	default boolean drawAtTime(boolean hitTest, Vector2 location, Graphics2D g, Calendar viewStart, Theme theme,
			SettingsA state, int scrollX) {
		return false;
	}
}
