/*
 * Mutable holder for a name, two int values and an active flag, read and written through
 * IntPairAccess; self() maps a value onto a Preset2 constant that has the same numbers and flag.
 */
package unnamed;

/**
 * Named pair of {@code int} values with an active flag.
 */
public final class Spacing implements IntPairAccess {

	public Spacing() {
		// Defaults to left 4, right 0 and active.
		this(4, 0, true);
	}

	/**
	 * The width argument becomes the left value and height the right value; the name starts as the
	 * decoded default name.
	 */
	public Spacing(int width, int height, boolean active) {
		setName(defaultName);
		setLeft(width);
		setRight(height);
		setActive(active);
	}

	/**
	 * Copies all four properties from any IntPairAccess, a preset included.
	 */
	public Spacing(IntPairAccess source) {
		setName(source.getName());
		setLeft(source.getLeft());
		setRight(source.getRight());
		setActive(source.isActive());
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getLeft() {
		return thickness;
	}

	@Override
	public void setLeft(int thickness) {
		this.thickness = thickness;
	}

	@Override
	public int getRight() {
		return spacing;
	}

	@Override
	public void setRight(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public boolean isActive() {
		return enabled;
	}

	@Override
	public void setActive(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		// Uses the name as a message key through Messages rather than showing it raw.
		return Messages.get(name, new Object[0]);
	}

	@Override
	public IntPairAccess self() {
		final String[] strings = SettingsDialog3.getStrings();

		// Check if there is a preset with the same settings
		Preset2[] presets = Preset2.values();
		// Returns the first preset whose left, right and active flag all match; the name is not
		// compared, so a renamed copy still maps to its preset, and with no match this instance is
		// returned.
		for(Preset2 preset : presets) {
			if(preset.getLeft()==getLeft() && preset.getRight()==getRight()
					&& preset.isActive()==isActive()) {
				return preset;
			}
		}

		return this;
	}

	private String name;

	private int thickness;

	private int spacing;

	private boolean enabled;

	private static final String defaultName;
	static {
		// Each character is XORed with 1 combined with a mask that repeats every seven characters.
		char[] data = "".toCharArray();
		int j = 0;
		if (data.length > 0) do {
			int mask;
			switch (j % 7) {
			case 0:
				mask = 20;
				break;
			case 1:
				mask = 114;
				break;
			case 2:
				mask = 33;
				break;
			case 3:
				mask = 117;
				break;
			case 4:
				mask = 104;
				break;
			case 5:
				mask = 42;
				break;
			default:
				mask = 95;
				break;
			}
			data[j] = (char) (data[j] ^ (1 ^ mask));
			j++;
		} while (j < data.length);
		defaultName = new String(data).intern();
	}
}
