/*
 * Models a closed interval of doubles, with setRange swapping the bounds when they are passed in
 * reverse order. The no-arg constructor spans -Double.MAX_VALUE to Double.MAX_VALUE, and toString
 * prints that full range as a fixed label. Queries such as contains, overlaps, encloses and
 * compareRange all treat both endpoints as inside the range.
 */
package unnamed;

import java.util.Objects;

public class DoubleRange {
	
	/**
	 * The copy constructor and copyFrom take these bounds as they are, without reordering them.
	 */
	private double min,max;
	
	public DoubleRange() {
		// These are the finite extremes, not infinities, and toString checks for exactly these two
		// values.
		min = -Double.MAX_VALUE;
		max = Double.MAX_VALUE;
	}
	
	public DoubleRange(double min, double max) {
		setRange(min, max);
	}
	
	public DoubleRange(DoubleRange copy) {
		this.min = copy.min;
		this.max = copy.max;
	}
	
	public void setRange(double min, double max) {
		// Reversed bounds are swapped, so setRange(5, 2) stores [2, 5].
		if(min>max) {
			this.min = max;
			this.max = min;
			return;
		}
		this.min = min;
		this.max = max;
	}
	
	public void copyFrom(DoubleRange r) {
		min = r.getMin();
		max = r.getMax();
	}
	
	public String toString() {
		// The full default range prints as labels[1]. Any other range joins min, max, labels[0]
		// and the length.
		if(min==-Double.MAX_VALUE && max==Double.MAX_VALUE)
			return labels[1];
		return ""+min+""+max+labels[0]+getLength()+"";
	}
	
	public static boolean between(double value, double a, double b) {
		return (value>=a && value<=b);
	}
	
	public boolean contains(double value) {
		return between(value, min, max);
	}
	
	public boolean encloses(DoubleRange range) {
		return (min<=range.min && max>=range.max);
	}
	
	public double getMin() {
		return min;
	}
	
	public double getMax() {
		return max;
	}
	
	public boolean overlaps(DoubleRange range) {
		// Touching endpoints count as overlap, so [0,1] and [1,2] overlap.
		return (min<=range.max && range.min<=max); 
	}
	
	public void setMin(double min) {
		// If the new min exceeds max, max is raised to match it: [2,5] with setMin(7) becomes
		// [7,7].
		setRange(min, Math.max(min, max));
	}
	
	public void setMax(double max) {
		// If the new max is below min, min is lowered to match it: [2,5] with setMax(1) becomes
		// [1,1].
		setRange(Math.min(min, max), max);
	}
	
	public double getCenter() {
		return (getMin()+getMax())*.5;
	}
	
	public double getLength() {
		return getMax()-getMin();
	}
	
	public int compareRange(DoubleRange other) {
		// Returns 0 for any overlap, -1 when this range lies wholly below other, and 1 when it
		// lies wholly above.
		if(overlaps(other))
			return 0;
		
		if(getMax()<other.getMin())
			return -1;
		
		return 1;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof DoubleRange))
			return false;
		DoubleRange other = (DoubleRange) obj;
		return (this.min==other.min && this.max==other.max);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(min, max);
	}
	
	public void reset() {
		// Collapses the range to [0,0], not to the full default range.
		setRange(0, 0);
	}

	/**
	 * Shared instance built by the no-arg constructor, and mutable like any other instance.
	 */
	public static final DoubleRange DEFAULT = new DoubleRange();

	private static final String[] labels;

	static {
		// Fills the two labels that toString uses, working from packed.
		String[] decoded = new String[2];
		int index = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 3;
		int pos = -1;
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
					case 0:
						key = 102;
						break;
					case 1:
						key = 111;
						break;
					case 2:
						key = 87;
						break;
					case 3:
						key = 115;
						break;
					case 4:
						key = 104;
						break;
					case 5:
						key = 101;
						break;
					default:
						key = 31;
						break;
				}
				chars[i] = (char) (chars[i] ^ (86 ^ key));
			} while (++i < chars.length);
			decoded[index++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(pos);
		}
		labels = decoded;
	}
}
