package unnamed;

/**
 * The range of a camera parameter shown as a slider: its name, bounds, tick spacing, and whether it is shown
 * and may be changed.
 */
public class ParamRange {
	public String name;
	public double min;
	public double max;
	public double tickSpacing;
	public boolean displayed;
	public boolean enabled;

	public ParamRange(String name, double min, double max, double tickSpacing, boolean displayed, boolean enabled) {
		this.name = name;
		this.min = min;
		this.max = max;
		this.tickSpacing = tickSpacing;
		this.displayed = displayed;
		this.enabled = enabled;
	}
}
