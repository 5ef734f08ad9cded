/*
 * Binds a tuple-valued property to a PositionEditor panel and accepts only the types in
 * supportedTypes. createComponent builds the panel and wires its edits to applyValue, which
 * normalizes directions and stores the value, while refreshState pushes the stored value back into
 * the panel. Copy and paste are offered through getChildren, and the transformValue, toStoredValue
 * and apply hooks route values through convertHandle, copyHandle and setHandle. labels, filled
 * once in a static initializer, supplies the menu, log and error texts.
 */
package unnamed;

import geometry.Tuple3Base;
import geometry.MutablePoint3d;
import geometry.Vector3Base;

import annotations2.TypeUseMarker;

import java.awt.datatransfer.DataFlavor;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.function.Consumer;

import javax.swing.JComponent;

public class ValuePropertyEditor extends ValueBinding {


	PositionEditor panel;

	/**
	 * Rejects any property type missing from supportedTypes with an IllegalArgumentException, so
	 * every instance wraps a supported type.
	 */
	protected ValuePropertyEditor(BooleanSource source) {
		super(source);
		if (!isSupported(source.getPropertyType()))
			 
				throw new IllegalArgumentException(labels[5]);
	}

	protected static final List<PropertyType> supportedTypes = CollectionUtil.listOf(new PropertyType[] {
			PropertyType.ANGLE, PropertyType.POSITION3,
			PropertyType.ANGLE3, PropertyType.DIRECTION3, PropertyType.POSITION3_INVARIANT,
			PropertyType.DISPLACEMENT3_INVARIANT,
			PropertyType.ANGLE3_INVARIANT, PropertyType.DIRECTION3_INVARIANT, PropertyType.DISPLACEMENT3_LITERAL,
			PropertyType.DISPLACEMENT3, PropertyType.DISPLACEMENT2_LITERAL, PropertyType.TUPLE2_LITERAL,
			PropertyType.TUPLE2_INT });

	protected static boolean isSupported(@TypeUseMarker PropertyType propertyType) {
		return supportedTypes.contains(propertyType);
	}

	/**
	 * Each entry here is also in supportedTypes, so a restricted type is still accepted by the
	 * constructor.
	 */
	protected static final List<PropertyType> restrictedTypes = CollectionUtil.listOf(new PropertyType[] {
			PropertyType.POSITION3,
			PropertyType.TUPLE2_LITERAL, PropertyType.TUPLE2_INT });

	public static boolean isRestricted(@TypeUseMarker PropertyType propertyType) {
		return restrictedTypes.contains(propertyType);
	}

	@Override
	protected JComponent createComponent() {

		panel = new PositionEditor(getDefaultValue()
				, true, context.createStrategy()
				, getEnabledState(), null);
		// Only for a NodeWrapper owner keyed by CenterKey.CENTER does the panel toggle the
		// ConstraintHelper pending flag, true on activate and false on deactivate.
		if (context.getOwner() instanceof NodeWrapper)
			if (context.getKey() == CenterKey.CENTER) {
				panel.setActivateAction(() -> ConstraintHelper.getInstance().setPending(true));
				panel.setDeactivateAction(() -> ConstraintHelper.getInstance().setPending(false));
			}
		panel.setEntry((Tuple3Base) get());
		// Panel edits flow to applyValue, while the EDITED observer only flags the accessor as
		// edited without touching the value.
		panel.setChangeListener((Consumer<MutablePoint3d>) this::applyValue);
		panel.addObserver(EditorProperty.EDITED,
				(Observer) this::onValueChanged);

		return panel;
	}

	private void onValueChanged(Observable observable, Object value) {
		getAccessor().setValue(EditorProperty.EDITED,
				Boolean.valueOf(true), true);
	}

	@Override
	public PositionEditor getComponent() {
		return (PositionEditor) super.getComponent();
	}

	protected void applyValue(Tuple3Base normal) {
		// While busy, incoming panel changes are dropped rather than stored.
		if (isBusy())
			return;

		// direction values are stored as unit vectors
		switch (getMode()) {
		case DIRECTION3:
		case DIRECTION3_INVARIANT:
			// Only Vector3Base values are normalized in place; other tuples in a direction mode
			// are stored unchanged.
			if (normal instanceof Vector3Base) {
				((Vector3Base) normal).normalize();
			}
			break;
		}

		storeValue(normal);
	}

	@Override
	protected void refreshState(TypedValue2 oldMode) {
		super.refreshState(oldMode);
		// Dereferences panel, which createComponent assigns, so this must run after the component
		// exists; the frame is re-resolved before the fetched value is shown.
		panel.setSource(FrameResolver.resolve(getAccessor()));
		panel.refresh();
		updateValue(fetchValue());
	}

	@Override
	protected Tuple3Base fetchValue() {
		return (Tuple3Base) CollectionUtil.unwrap(getRawValue());
	}

	public void setHandle(Tuple3Base clipboardItem) {
		getComponent().setEntry(clipboardItem);

	}

	protected Tuple3Base convertHandle(Tuple3Base value) {
		return CoordinateSystemUtil.convertAnnotatedValue(getKey(), value, 
				FrameResolver.resolve(getAccessor()), null);
	}

	protected Tuple3Base copyHandle(Tuple3Base value) {
		// A ForwardingWrapper is copied as is, while any other tuple is converted to the current
		// mode's type in the accessor's resolved frame.
		if (value instanceof ForwardingWrapper)
			return new ForwardingWrapper(
					(ForwardingWrapper) value);
		else
			return CoordinateSystemUtil.convertValueToType(value,
					FrameResolver.resolve(getAccessor()), getMode());
	}

	@Override
	public MutablePoint3d defaultValue() {
		return getComponent().getCurrentValue();
	}

	@Override
	public List<MenuEntry> getChildren() {
		List<MenuEntry> menu = super.getChildren();
		menu.add(
				new LabeledItem(new Messages(labels[3], getContext().getOwner().getTitle()), true, labels[4], () -> {
					copyValue(0);
				}));
		// Copy is always offered; paste is added after a separator only when enabled and the
		// clipboard holds an item or plain text, otherwise the menu returns with copy alone.
		if (getEnabledState() == AccessMode.ENABLED) {
			if (ClipboardUtil
					.isFlavorAvailable(ClipboardUtil.itemFlavor)
					|| ClipboardUtil
							.isFlavorAvailable(DataFlavor.stringFlavor))
				menu.add(new SeparatorItem());
			else
				return menu;
			menu.add(new LabeledItem(new Messages(labels[0], getContext().getOwner().getTitle()), true, labels[1], () -> {
				pasteValue();
			}));

		}
		return menu;
	}

	@Override
	protected void copyValue(int index) {

		Tuple3Base data = defaultValue();
		// data is declared as Tuple3Base, so this test fails only for null, and then an empty
		// MutablePoint3d is put on the clipboard.
		if (!(data instanceof Tuple3Base)) {
			data = new MutablePoint3d();
		}
		ClipboardUtil.setClipboardItem(data);
	}

	@Override
	protected boolean pasteValue() {
		Tuple3Base data = (Tuple3Base) ClipboardUtil
				.getClipboardData(ClipboardUtil.itemFlavor);
		// Falls back to parsing clipboard text when no item is present; if both yield null,
		// labels[2] is logged and false returned.
		if (data == null)
			data = ColorFormat.parse(
					(String) ClipboardUtil.getClipboardData(DataFlavor.stringFlavor));
		if (data != null) {
			setHandle(data);
			return true;
		} else {
			AppLog.LOG.error(labels[2]);
			return false;
		}
	}

	@Override
	protected Object transformValue(Object converted) {
		return convertHandle((Tuple3Base) converted);
	}

	@Override
	protected Object toStoredValue(Object converted) {
		return copyHandle((Tuple3Base) converted);
	}

	@Override
	public void apply(Object converted) {
		setHandle((Tuple3Base) converted);
	}
	private static final String[] labels;
	static {
		String[] values = new String[6];
		// The first group fills slots from 0 and returns the next free index, where the second
		// group continues writing.
		int count = decodeGroup("", '\u001d', 36, values, 0);
		decodeGroup("", '\u0018', 93, values, count);
		labels = values;
	}

	// a group holds length-prefixed segments; the first segment's length is passed in
	private static int decodeGroup(String data, int firstLength, int seed,
			String[] target, int count) {
		// Empty data fills every remaining slot with an empty string and leaves count unchanged.
		if (data.isEmpty()) {
			java.util.Arrays.fill(target, count, target.length, "");
			return count;
		}
		int length = firstLength;
		// Starting at -1 lets the increment land on 0 for the first segment and later step past
		// each one-character length prefix; for example, five characters of data with firstLength
		// 2 reads characters 0-1, takes character 2 as the next length, say 2, reads 3-4 and stops
		// at position 5.
		int position = -1;
		while (true) {
			position++;
			target[count++] = decodeSegment(data.substring(position, position + length), seed);
			position += length;
			if (position >= data.length())
				return count;
			length = data.charAt(position);
		}
	}

	// xor-decodes one segment, at least one character is always processed
	private static String decodeSegment(String segment, int seed) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 32;
				break;
			case 1:
				mask = 87;
				break;
			case 2:
				mask = 26;
				break;
			case 3:
				mask = 12;
				break;
			case 4:
				mask = 14;
				break;
			case 5:
				mask = 19;
				break;
			default:
				mask = 67;
				break;
			}
			// Each character is XORed with seed combined with a mask cycling over seven values by
			// index % 7.
			chars[index] = (char) (chars[index] ^ (seed ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
