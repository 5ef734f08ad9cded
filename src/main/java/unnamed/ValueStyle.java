/*
 * Mutable value-carrying point that implements IntersectionResult by assigning the fields
 * inherited through ValueHolder2 and MutablePoint. The tag is copied from a ValueHolder2 source
 * when one is given.
 */
package unnamed;

import app.image.FilterType;

/**
 * Мутабельная точка с произвольным объектом
 */
public final class ValueStyle extends ValueHolder2 implements IntersectionResult {

	/**
	 * Конструктор
	 * */
	public ValueStyle(Point2 p) {
		// Passes the source's tag when it holds one; otherwise the value starts as null.
		super(p, p instanceof ValueHolder2 ? ((ValueHolder2) p).getTag() : null);
	}

	
	/**
	 * Конструктор
	 * */
	public ValueStyle(Point2 p, Object obj) {
		// this(p) copies the source's tag first, then obj replaces it, even when obj is null.
		this(p);
		setValue(obj);
	}

	
	/**
	 * Конструктор
	 * */
	public ValueStyle() {
		super();
	}

	
	@Override
	public void setFrom(Point2 p) {
		// Copies position through the float getters and style into color. The tag is copied only
		// from ValueHolder2 sources; for other points the current value is kept.
		setAll(p.getFloatX(), p.getFloatY(), p.getFloatZ(), p.getStyle(), p.getGroup());
		if(p instanceof ValueHolder2) {
			setValue(((ValueHolder2) p).getTag());
		}
	}

	
	@Override
	public void setPosition(float x, float y, float z) {
		point.set(x, y, z);
	}

	
	@Override
	public void setColor(int rgb) {
		color = rgb;
		// Alpha follows the color's alpha channel divided by 255, e.g. 0xFF gives 1.0.
		alpha = ImageUtil.getChannel(rgb, Channel.ALPHA) / 255f;
	}

	
	@Override
	public void setColorRgba(int r, int g, int b, int a) {
		color = ImageUtil.toColor(r, g, b, a);
	}

	
	@Override
	public void setColorBytes(byte r, byte g, byte b, byte a) {
		color = ImageUtil.bytesToColor(r, g, b, a);
	}

	
	@Override
	public void setAlpha(float a) {
		alpha = a;
	}

	
	@Override
	public void setGroup(int g) {
		group = g;
	}

	
	@Override
	public void setValue(Object v) {
		value = v;
	}

	
	@Override
	public void setLongs(long[] l) {
		// при отсутствии базового пути первая итерация выполняется без проверки
		boolean safe = PersistentMap.getBasePath() == null;
		if(l == null) {
			values = null;
			return;
		}
		// A length mismatch replaces the array with a clone; an equal length copies elements in
		// place, so the existing array object is kept.
		if(values == null || values.length != l.length) {
			values = l.clone();
			return;
		}
		for(int i = 0; safe || i < l.length; i++) {
			values[i] = l[i];
			safe = false;
		}
	}

	
	@Override
	public void setLong(long v, int index) {
		boolean silent = PersistentMap.getBasePath() == null;
		if(values == null || values.length == 0) {
			values = new long[index + 1];
			if(!silent) {
				values[index] = v;
				return;
			}
		}
		// Enlarges the array to index + 1, copying earlier entries; new slots in between read as
		// 0.
		if(index >= values.length) {
			long tmp[] = values;
			values = new long[index + 1];
			for(int i = 0; silent || i < tmp.length; i++) {
				values[i] = tmp[i];
				silent = false;
			}
		}
		values[index] = v;
	}

	
	@Override
	public void setLevel(int lv) {
		level = lv;
	}

	
	@Override
	public void setKind(FilterType f) {
		kind = f;
	}

	@Override
	public void setWeight(float weight) {
		this.weight = weight;
	}
	
}
