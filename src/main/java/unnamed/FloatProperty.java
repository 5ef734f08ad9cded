package unnamed;

/**
 * Mutable float holder; passing a null Number throws.
 */
public class FloatProperty {
	public FloatProperty() {
		this(0.0F);
	}

	public FloatProperty(Number num) {
		this(num.floatValue());
	}

	public FloatProperty(float f) {
		this.setValue(f);
	}

	private float value = 0.0F;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	/**
	 * Sets a number as the float value; a plain float holder takes no other values.
	 */
	public void setValue(Object value) {
		if (!(value instanceof Number)) {
			throw new UnsupportedOperationException(String.valueOf(value));
		}
		setValue(((Number) value).floatValue());
	}

	/**
	 * Same as {@link #setValue(Object)}.
	 */
	public void set(Object value) {
		setValue(value);
	}

}
