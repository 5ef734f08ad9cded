package unnamed;

/**
 * A type of equipment an entry can be scanned with: its id, its name and the angle it is mounted at
 * (radians). It is an attribute without files of its own.
 */
public class AtomType extends Attribute {

	private final String id;
	private final String name;
	private double angle;

	public AtomType(String id, String name, double angle) {
		super((java.nio.file.Path) null, null, false);
		this.id = id;
		this.name = name;
		this.angle = angle;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	/** A copy of the type, to be changed without changing this one. */
	public AtomType copy() {
		return new AtomType(id, name, angle);
	}

	@Override
	public String toString() {
		return name;
	}
}
