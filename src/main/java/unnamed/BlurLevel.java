package unnamed;

/**
 * The blur presets offered next to the custom values: passes (first), strength (second) and
 * radius (third). The stored settings may change the values of each preset.
 */
public enum BlurLevel implements IntTripleAccess {
	SMALL(2, 10, 5),
	MEDIUM(4, 20, 10),
	POWERFUL(8, 40, 20);

	private String name;

	private int passes;

	private int strength;

	private int radius;

	BlurLevel(int passes, int strength, int radius) {
		this.name = name();
		this.passes = passes;
		this.strength = strength;
		this.radius = radius;
	}

	public int getPasses() {
		return passes;
	}

	public void setPasses(int passes) {
		this.passes = passes;
	}

	public int getStrength() {
		return strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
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
	public int getFirst() {
		return getPasses();
	}

	@Override
	public void setFirst(int value) {
		setPasses(value);
	}

	@Override
	public int getSecond() {
		return getStrength();
	}

	@Override
	public void setSecond(int value) {
		setStrength(value);
	}

	@Override
	public int getThird() {
		return getRadius();
	}

	@Override
	public void setThird(int value) {
		setRadius(value);
	}

	@Override
	public String toString() {
		return Messages.get(name, new Object[0]);
	}
}
