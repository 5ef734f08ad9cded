package unnamed;

/**
 * The constraints of a pose as edited in a record form: the origin, rotation, scale, offset,
 * tilt and pan, each on or off with its values.
 */
public class PoseData {
	public final CheckState origin = new CheckState();
	public final CheckState rotation = new CheckState();
	public final CheckState scale = new CheckState();
	public final CheckState offset = new CheckState();
	public final CheckState tilt = new CheckState();
	public final CheckState pan = new CheckState();
}
