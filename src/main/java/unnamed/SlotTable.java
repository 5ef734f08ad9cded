/*
 * Holds four grid points and optional text attributes for a Track slot, using Integer.MIN_VALUE
 * for unset numbers and null for unset text. rotatedPoints copies the points, optionally shifts
 * their x by a step derived from an atom's angle, and hands them to a new Track.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import geometry.MutablePoint2i;

/**
 * Slot binding for {@link Track}
 */
class SlotTable {
	/**
	 * Fixed at four entries; getPoint and the x and y accessors throw
	 * ArrayIndexOutOfBoundsException for an index outside 0 to 3.
	 */
	final MutablePoint2i[] points;
	int offset;
	String label;
	String alias;
	String code;
	String tag;
	String group;
	String hint;
	String note;
	private static final String logTag;

	static {
		// decodes the obfuscated literal
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0) do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 85;
				break;
			case 1:
				mask = 126;
				break;
			case 2:
				mask = 97;
				break;
			case 3:
				mask = 6;
				break;
			case 4:
				mask = 81;
				break;
			case 5:
				mask = 15;
				break;
			default:
				mask = 91;
				break;
			}
			chars[i] = (char) (chars[i] ^ (2 ^ mask));
			i++;
		} while (i < chars.length);
		logTag = new String(chars).intern();
	}

	SlotTable() {
		boolean state = Controller.getFlag();
		this.points = new MutablePoint2i[4];
		this.offset = Integer.MIN_VALUE;
		this.label = null;
		this.alias = null;
		this.code = null;
		this.tag = null;
		this.group = null;
		this.hint = null;
		this.note = null;

		for (int i = 0; i < this.points.length; ++i) {
			this.points[i] = new MutablePoint2i();
			this.points[i].x = Integer.MIN_VALUE;
			this.points[i].y = Integer.MIN_VALUE;
		}

		// When Settings4 has no current settings, the constructor inverts the Controller flag it
		// read at the start.
		if (Settings4.current() == null)
			Controller.setFlag(!state);
	}

	public MutablePoint2i getPoint(int point) {
		return this.points[point];
	}

	public int getX(int point) {
		return this.getPoint(point).x;
	}

	public int getY(int point) {
		return this.getPoint(point).y;
	}

	public void setX(int point, String value2) {
		// Integer.MIN_VALUE is passed as the fallback, the same value the constructor uses for an
		// unset coordinate.
		this.getPoint(point).x = TokenizerFactory.parseInt(value2, Integer.MIN_VALUE);
	}

	public void setY(int point, String value2) {
		this.getPoint(point).y = TokenizerFactory.parseInt(value2, Integer.MIN_VALUE);
	}

	public int getOffset() {
		return this.offset;
	}

	public void setOffset(String value) {
		this.offset = TokenizerFactory.parseInt(value, Integer.MIN_VALUE);
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String value) {
		// An empty string is stored as null, so label, alias, code, tag and group never hold empty
		// text.
		this.label = "".equals(value) ? null : value;
	}

	public String getAlias() {
		return this.alias;
	}

	public void setAlias(String value) {
		this.alias = "".equals(value) ? null : value;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String value) {
		this.code = "".equals(value) ? null : value;
	}

	public String getTag() {
		return this.tag;
	}

	public void setTag(String value) {
		this.tag = "".equals(value) ? null : value;
	}

	public String getGroup() {
		return this.group;
	}

	public void setGroup(String value) {
		this.group = "".equals(value) ? null : value;
	}

	public String getDisplayName() {
		// Prefers code and falls back to tag, so the result is null when both are unset.
		return this.getCode() != null ? this.getCode() : this.getTag();
	}

	public String getHint() {
		return this.hint;
	}

	public void setHint(String value) {
		this.hint = CollectionUtils.isEmpty(value) ? null : value;
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String value) {
		this.note = CollectionUtils.isEmpty(value) ? null : value;
	}

	public Track rotatedPoints(boolean rotated, AtomType atom, int n) {
		List<MutablePoint2i> points = new ArrayList<>(this.points.length);

		boolean state = Controller.getFlag();
		for (MutablePoint2i p : this.points) {
			points.add(new MutablePoint2i(p));
		}
		if (rotated) {

			// Maps the atom's angle in radians to a step out of n: with n = 8, angle 0 gives 4 and
			// angle pi/2 gives 6.
			double angle = n * (180 + (180 * (atom.getAngle() / Math.PI))) / 360;
			int intAngle = (int) (angle);
			// A negative truncated step gets n added once: angle -3pi/2 with n = 8 gives -2, then
			// 6.
			if (intAngle < 0)
				intAngle += n;

			String id = atom.getId();

			double offset = intAngle / (double) n;
			Log.LOG.info(logTag, id, offset);
			for (int i = 0; i < points.size(); i++) {
				// Only x shifts, wrapping modulo n, and y is kept; an n of zero throws
				// ArithmeticException here.
				points.get(i).x = (this.points[i].x + intAngle) % n;
			}
		}
		Track format = new Track();
		format.setPointsGrid(points, n, atom);

		return format;
	}

}
