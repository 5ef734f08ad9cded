package unnamed;

/**
 * Точка с произвольным объектом, хранящимся по ссылке
 * */
public class ValueHolder2 extends MutablePoint {

	protected Object value;

	/**
	 * Конструктор
	 * */
	public ValueHolder2() {
		super();
		value = null;
	}

	
	public ValueHolder2(Point2 p) {
		super(p);
		if(p instanceof ValueHolder2) {
			setValue(((ValueHolder2) p).getTag());
		}
	} 
	
	
	public ValueHolder2(Point2 p, Object obj) {
		super(p);
		setValue(obj);
	}

	/**
	 * Sets position, packed color and group.
	 */
	public void setAll(float x, float y, float z, int rgb, int g) {
		point.set(x, y, z);
		color = rgb;
		group = g;
	}

	/**
	 * Copies position, color and group of the point, and its value if it holds one.
	 */
	public void setFrom(Point2 p) {
		setAll(p.getFloatX(), p.getFloatY(), p.getFloatZ(), p.getStyle(), p.getGroup());
		if(p instanceof ValueHolder2) {
			setValue(((ValueHolder2) p).getTag());
		}
	}

	/**
	 * Установить значение
	 */
	public void setValue(Object v) {
		value = v;
	}

	@Override
	public Object getTag() {
		return value;
	}
	
	@Override
	public Point2 transformedA() {
		ValueHolder2 h = new ValueHolder2(this, getTag());
		CoordinateSystemUtil.applyMirrorTransform(h.point);
		return h;
	}
	
	@Override
	public Point2 transformedB() {
		ValueHolder2 h = new ValueHolder2(this, getTag());
		CoordinateSystemUtil.applyTransform(h.point);
		return h;
	}
	
}
