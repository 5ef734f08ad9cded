/*
 * Records two progress fractions that arrive through accept, keeping the last positive value of
 * each. It also stores a title and subtitle and formats both fractions as percentages.
 */
package unnamed;

import java.util.function.BiConsumer;

public class ProgressTracker3 implements BiConsumer<Float, Float>
{
	private float primaryProgress = 0.0f;
	public float getPrimaryProgress() { return primaryProgress; }
	private float secondaryProgress = 0.0f;
	public float getSecondaryProgress() { return secondaryProgress; }
	private String title = "";
	private String subtitle = "";
	private static final String PERCENT_FORMAT;
	
	// Decodes the packed format string
	static
	{
		char[] chars = "".toCharArray();
		int pos = 0;
		
		if (chars.length > 0) do
		{
			int key;
			switch (pos % 7)
			{
				case 0:
					key = 13;
					break;
				case 1:
					key = 34;
					break;
				case 2:
					key = 127;
					break;
				case 3:
					key = 67;
					break;
				case 4:
					key = 18;
					break;
				case 5:
					key = 126;
					break;
				default:
					key = 43;
					break;
			}
			// Each char is combined with a key that cycles through seven values by its position.
			chars[pos] = (char) (chars[pos] ^ (83 ^ key));
			pos++;
		}
		while (pos < chars.length);
		
		PERCENT_FORMAT = new String(chars).intern();
	}
	
	@Override
	public void accept(Float primary, Float secondary)
	{
		// Values of zero or below are ignored, so accept never lowers progress back to 0, and a
		// null argument throws when it is unboxed; for example, accept(0.25f, 0f) sets primary to
		// 0.25 and leaves secondary unchanged.
		if (primary > 0.0f) primaryProgress = primary;
		if (secondary > 0.0f) secondaryProgress = secondary;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}
	
	public String getSubtitle()
	{
		return subtitle;
	}
	
	public String formatPercentages()
	{
		// Fractions are scaled by 100 before formatting, so 0.25 is passed as 25.0.
		return String.format(PERCENT_FORMAT, 100.0f * primaryProgress, 100.0f * secondaryProgress);
	}
	
	public boolean hasProgress()
	{
		// True once either fraction has received a positive value.
		return (primaryProgress > 0.0) || (secondaryProgress > 0.0);
	}
}
