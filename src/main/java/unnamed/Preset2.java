package unnamed;

/**
 * The contrast presets offered next to the custom values: a radius (left), a brightness in
 * percent (right) and whether the effect is on. The values can be changed, as the stored
 * settings do.
 */
public enum Preset2 implements IntPairAccess {
	SMALL(4, 10, true),
	MEDIUM(8, 20, true),
	POWERFUL(16, 40, true);

	private String name;

	private int radius;

	private int brightness;

	private boolean enabled;

	Preset2(int radius, int brightness, boolean enabled) {
		this.name = name();
		this.radius = radius;
		this.brightness = brightness;
		this.enabled = enabled;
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
		return radius;
	}

	@Override
	public void setLeft(int radius) {
		this.radius = radius;
	}

	@Override
	public int getRight() {
		return brightness;
	}

	@Override
	public void setRight(int brightness) {
		this.brightness = brightness;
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
		return Messages.get(name, new Object[0]);
	}
}
