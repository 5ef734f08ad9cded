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
