package unnamed;

import geometry.MutablePoint3d;
import geometry.Normal3;
import geometry.Vector3Double;

/**
 * A waypoint of a route ({@link Account}): its number and name, where it is, the angle and the
 * direction to look at there, the normal of the destination, how long to stay and a note.
 */
public class Account2 implements MenuProvider {

	private int id;
	private String name = "";
	private final Vector3Double position;
	private final float angle;
	private final Normal3 destination;
	private final MutablePoint3d direction;
	private long duration;
	private final String note;

	public Account2(int id, Vector3Double position, float angle, Normal3 destination,
			MutablePoint3d direction, long duration, String note) {
		this.id = id;
		this.position = position;
		this.angle = angle;
		this.destination = destination;
		this.direction = direction;
		this.duration = duration;
		this.note = note;
	}

	/**
	 * Reads a normal written as three numbers (separated by blanks, commas or semicolons).
	 *
	 * @return the normal, or null when the text does not hold three numbers
	 */
	public static Normal3 parseNormal(String text) {
		if (text == null) {
			return null;
		}
		String[] parts = text.trim().split("[\\s,;]+");
		if (parts.length != 3) {
			return null;
		}
		try {
			return new Normal3(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public int getId() {
		return id;
	}

	public void setIndex(int index) {
		this.id = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Vector3Double getPosition() {
		return position;
	}

	/**
	 * @return the angle in radians
	 */
	public float getAngle() {
		return angle;
	}

	public Normal3 getDestination() {
		return destination;
	}

	/**
	 * @return the normal of the destination written as {@link #parseNormal(String)} reads it, or an
	 *         empty text when there is none
	 */
	public String getDestinationType() {
		if (destination == null) {
			return "";
		}
		return destination.x + " " + destination.y + " " + destination.z;
	}

	public MutablePoint3d getDirection() {
		return direction;
	}

	/**
	 * @return how long to stay at the waypoint, in milliseconds
	 */
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getNote() {
		return note;
	}

	/**
	 * @return the waypoint as the route's table shows it: its number, position (x, y, z), angle in degrees,
	 *         destination, duration in milliseconds and note, each followed by a semicolon
	 */
	@Override
	public String toString() {
		return id + ";" + position.x + ";" + position.y + ";" + position.z + ";" + Math.toDegrees(angle) + ";"
				+ getDestinationType() + ";" + duration + ";" + (note != null ? note : "") + ";";
	}
}
