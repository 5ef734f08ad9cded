package unnamed;

/**
 * The types of property values; a form shows each type with its own kind of control.
 */
public enum PropertyType {
	LENGTH,
	SURFACE,
	VOLUME,
	ANGLE,
	TIME,
	INTEGER,
	SCALE,
	PERCENTAGE,
	PERCENTAGE_SIMPLE,
	PIPE_DIAM,
	LENGTH_SMALL,
	ENUMERATION,
	POSITION,
	POSITION3,
	DISPLACEMENT3,
	DIRECTION3,
	ANGLE3,
	POSITION3_INVARIANT,
	DISPLACEMENT3_INVARIANT,
	DIRECTION3_INVARIANT,
	ANGLE3_INVARIANT,
	DISPLACEMENT3_LITERAL,
	TUPLE3_LITERAL,
	DISPLACEMENT2_LITERAL,
	TUPLE2_LITERAL,
	TUPLE2_INT,
	QUATERNION,
	VERTEX_LIST,
	PROVIDER_LIST,
	CAMPAIGN_LIST,
	GENERIC_LIST,
	SCALAR_LIST,
	MATRIX3,
	MATRIX4,
	COLOR,
	STRING,
	STRING_MULTILINE,
	STRING_LOG,
	HYPERPATH,
	PATH,
	FOLDER_PATH,
	BOOLEAN,
	BUTTON,
	MOUSE_BUTTON,
	EMPTY,
	NONE,
	UNKNOWN;

	/**
	 * Whether {@code value} is a value of this type: a number for the measures, a whole number for
	 * {@link #INTEGER}, a tuple, a matrix, a list, a colour, a text, a path or a boolean for the
	 * others. Null (no value) is accepted by every type; the types without values of their own
	 * ({@link #BUTTON}, {@link #MOUSE_BUTTON}, {@link #EMPTY}, {@link #NONE}, {@link #UNKNOWN})
	 * accept every value.
	 */
	public boolean accepts(Object value) {
		if (value == null) {
			return true;
		}
		switch (this) {
		case LENGTH:
		case SURFACE:
		case VOLUME:
		case ANGLE:
		case TIME:
		case SCALE:
		case PERCENTAGE:
		case PERCENTAGE_SIMPLE:
		case PIPE_DIAM:
		case LENGTH_SMALL:
			return value instanceof Number;
		case INTEGER:
			return value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte;
		case ENUMERATION:
			return value instanceof Enum;
		case POSITION:
			return value instanceof org.jogamp.vecmath.Tuple3d || value instanceof org.jogamp.vecmath.Tuple3f
					|| value instanceof org.jogamp.vecmath.Tuple2d || value instanceof org.jogamp.vecmath.Tuple2f;
		case POSITION3:
		case DISPLACEMENT3:
		case DIRECTION3:
		case ANGLE3:
		case POSITION3_INVARIANT:
		case DISPLACEMENT3_INVARIANT:
		case DIRECTION3_INVARIANT:
		case ANGLE3_INVARIANT:
		case DISPLACEMENT3_LITERAL:
		case TUPLE3_LITERAL:
			return value instanceof org.jogamp.vecmath.Tuple3d || value instanceof org.jogamp.vecmath.Tuple3f;
		case DISPLACEMENT2_LITERAL:
		case TUPLE2_LITERAL:
			return value instanceof org.jogamp.vecmath.Tuple2d || value instanceof org.jogamp.vecmath.Tuple2f
					|| value instanceof org.jogamp.vecmath.Tuple2i;
		case TUPLE2_INT:
			return value instanceof org.jogamp.vecmath.Tuple2i;
		case QUATERNION:
			return value instanceof org.jogamp.vecmath.Tuple4d || value instanceof org.jogamp.vecmath.Tuple4f;
		case VERTEX_LIST:
		case PROVIDER_LIST:
		case CAMPAIGN_LIST:
		case GENERIC_LIST:
		case SCALAR_LIST:
			return value instanceof java.util.Collection || value.getClass().isArray();
		case MATRIX3:
			return value instanceof org.jogamp.vecmath.Matrix3d || value instanceof org.jogamp.vecmath.Matrix3f;
		case MATRIX4:
			return value instanceof org.jogamp.vecmath.Matrix4d || value instanceof org.jogamp.vecmath.Matrix4f;
		case COLOR:
			return value instanceof java.awt.Color;
		case STRING:
		case STRING_MULTILINE:
		case STRING_LOG:
			return value instanceof CharSequence;
		case HYPERPATH:
		case PATH:
		case FOLDER_PATH:
			return value instanceof java.nio.file.Path || value instanceof java.io.File || value instanceof CharSequence
					|| value instanceof java.net.URL || value instanceof java.net.URI;
		case BOOLEAN:
			return value instanceof Boolean;
		default:
			return true;
		}
	}

	/** The form entries of the accessor's properties {@code keys}, in that order. */
	public static ComponentHost2[] fieldsFor(PropertyKey3[] keys, Accessor accessor) {
		ComponentHost2[] fields = new ComponentHost2[keys.length];
		for (int i = 0; i < keys.length; i++) {
			BooleanSource field = new BooleanSource(new Messages(keys[i].name()), keys[i], accessor);
			field.setIndex(i);
			fields[i] = field;
		}
		return fields;
	}

	/**
	 * The form entry of a link: a button with the caption that runs {@code action} (which follows
	 * the link held by the property).
	 */
	public static ComponentHost2 createLinkItem(Messages label, PropertyKey3 key, ActionKey actionKey,
			Accessor accessor, HyperlinkAction action) {
		return new BooleanSource(label, key, accessor) {
			private javax.swing.JButton button;

			@Override
			public javax.swing.JComponent getComponent() {
				if (button == null) {
					button = new javax.swing.JButton(action);
					button.setText(getDisplayName().toString());
					button.setActionCommand(actionKey == null ? key.name() : actionKey.name());
					button.setBorderPainted(false);
					button.setContentAreaFilled(false);
					button.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
				}
				return button;
			}
		};
	}

	/** The form entry of one property of the accessor. */
	public static ComponentHost2 createComponentFor(PropertyKey3 key, Accessor accessor) {
		return new BooleanSource(new Messages(key.name()), key, accessor);
	}
}
