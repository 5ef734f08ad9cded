/*
 * Style record that serves both the IntPairAccess and IntTripleAccess views by delegating the pair
 * values (left, right, active) to a held Spacing and the triple values (first, second, third) to a
 * held ProfileSettings, alongside foreground and background colors. Listeners are notified only
 * through setColors; the single-color setters and the style setters change state without
 * notifying.
 */
package unnamed;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.function.Consumer;

public class ComponentStyle implements IntPairAccess, IntTripleAccess {
	protected Spacing lineStyle;
	protected ProfileSettings fillStyle;
	protected Color foreground;
	protected Color background;
	/**
	 * A HashSet, so adding the same listener twice registers it once, and the order in which
	 * listeners are called is unspecified.
	 */
	private final Collection<Consumer<ComponentStyle>> listeners = new HashSet<>();

	public ComponentStyle() {
		this.lineStyle = new Spacing();
		this.fillStyle = new ProfileSettings();
		this.foreground = new Color(51, 153, 255);
		this.background = new Color(204, 204, 204);
	}

	public void addListener(Consumer<ComponentStyle> listener) {
		this.listeners.add(listener);
	}

	public boolean removeListener(Consumer<ComponentStyle> listener) {
		return this.listeners.remove(listener);
	}

	private void fireChanged() {
		this.listeners.forEach((l) -> {
			l.accept(this);
		});
	}

	/**
	 * Naming is not supported here: getName always returns null and setName discards its argument.
	 */
	@Override
	public String getName() {
		return null;
	}

	@Override
	public void setName(String name) {
	}

	@Override
	public int getLeft() {
		return this.lineStyle.getLeft();
	}

	@Override
	public int getRight() {
		return this.lineStyle.getRight();
	}

	@Override
	public boolean isActive() {
		return this.lineStyle.isActive();
	}

	@Override
	public int getFirst() {
		return this.fillStyle.getFirst();
	}

	@Override
	public int getSecond() {
		return this.fillStyle.getSecond();
	}

	@Override
	public int getThird() {
		return this.fillStyle.getThird();
	}

	@Override
	public void setLeft(int left) {
		// When the held object's class reports isEnum, it is first replaced by a new Spacing built
		// from it, so the write goes to that new instance; the other pair and triple setters take
		// the same step.
		if (this.lineStyle.getClass().isEnum()) {
			this.lineStyle = new Spacing(this.lineStyle);
		}

		this.lineStyle.setLeft(left);
	}

	@Override
	public void setRight(int right) {
		if (this.lineStyle.getClass().isEnum()) {
			this.lineStyle = new Spacing(this.lineStyle);
		}

		this.lineStyle.setRight(right);
	}

	@Override
	public void setActive(boolean active) {
		if (this.lineStyle.getClass().isEnum()) {
			this.lineStyle = new Spacing(this.lineStyle);
		}

		this.lineStyle.setActive(active);
	}

	@Override
	public void setFirst(int first) {
		if (this.fillStyle.getClass().isEnum()) {
			this.fillStyle = new ProfileSettings(this.fillStyle);
		}

		this.fillStyle.setFirst(first);
	}

	@Override
	public void setSecond(int second) {
		if (this.fillStyle.getClass().isEnum()) {
			this.fillStyle = new ProfileSettings(this.fillStyle);
		}

		this.fillStyle.setSecond(second);
	}

	@Override
	public void setThird(int third) {
		if (this.fillStyle.getClass().isEnum()) {
			this.fillStyle = new ProfileSettings(this.fillStyle);
		}

		this.fillStyle.setThird(third);
	}

	/**
	 * Sets both colors, then notifies every registered listener once, passing this style.
	 */
	public void setColors(Color fg, Color bg) {
		this.foreground = fg;
		this.background = bg;
		this.fireChanged();
	}

	public void setForeground(Color fg) {
		this.foreground = fg;
	}

	public void setBackground(Color bg) {
		this.background = bg;
	}

	public Color getForeground() {
		return this.foreground;
	}

	public Color getBackground() {
		return this.background;
	}

	/**
	 * Returns the held instance itself, so writes made through it bypass the replacement step in
	 * the setters and notify no listener.
	 */
	public IntPairAccess getLineStyle() {
		return this.lineStyle;
	}

	/**
	 * Stores a new Spacing built from the argument, not the argument itself; setFillStyle does the
	 * same with ProfileSettings.
	 */
	public void setLineStyle(IntPairAccess lineStyle) {
		this.lineStyle = new Spacing(lineStyle);
	}

	public IntTripleAccess getFillStyle() {
		return this.fillStyle;
	}

	public void setFillStyle(IntTripleAccess fillStyle) {
		this.fillStyle = new ProfileSettings(fillStyle);
	}
}
