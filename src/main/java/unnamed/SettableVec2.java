/*
 * Two-dimensional IntersectionResult that keeps only x and y from setPosition. Every other setter
 * does nothing, so the color, group, values, level, kind and weight getters keep returning Vec2's
 * fixed defaults.
 */
package unnamed;

import app.image.FilterType;

/**
 * Класс для реализации устанавливаемой точки по умолчанию 
 * */
public final class SettableVec2 extends Vec2 implements IntersectionResult {

	public SettableVec2(Point2 p) {
		super(p);
	}

	/**
	 * Конструктор
	 */
	public SettableVec2() {
		super();
	}

	@Override
	public void setPosition(float x, float y, float z) {
		// z is dropped, so getZ still returns 0.0.
		this.x = x;
		this.y = y;
	}

	@Override
	public void setColor(int rgb) {
	}

	@Override
	public void setColorRgba(int r, int g, int b, int a) {
	}

	@Override
	public void setColorBytes(byte r, byte g, byte b, byte a) {
	}

	@Override
	public void setAlpha(float a) {
	}

	@Override
	public void setWeight(float weight) {
	}

	@Override
	public void setGroup(int g) {
	}

	@Override
	public void setLongs(long[] values) {
	}

	@Override
	public void setLong(long v, int index) {
	}

	@Override
	public void setLevel(int lv) {
	}

	@Override
	public void setKind(FilterType f) {
	}

}
