package unnamed;

import java.util.Arrays;

/**
 * A status descriptor for a {@link DataItem}
 */
public class ModeStatusDescriptor extends AbstractNode
{
	/**The threshold value included in the status text*/
	private double threshold;

	private static final String[] STRINGS;

	static
	{
		// decode the class's string table
		String[] strings = new String[17];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0002';
		int offset = -1;
		int key = 124;
		boolean lastPart = false;
		if (encoded.isEmpty()) Arrays.fill(strings, ""); else while (true)
		{
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int mask;
				switch (pos % 7)
				{
					case 0:
						mask = 82;
						break;
					case 1:
						mask = 101;
						break;
					case 2:
						mask = 122;
						break;
					case 3:
						mask = 95;
						break;
					case 4:
						mask = 70;
						break;
					case 5:
						mask = 106;
						break;
					default:
						mask = 98;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			}
			while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (lastPart)
				break;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0018';
			offset = -1;
			key = 22;
			lastPart = true;
		}
		STRINGS = strings;
	}

	/**
	 * Default constructor; creates a new {@link ModeStatusDescriptor} referencing the supplied {@link DataItem}
	 */
	public ModeStatusDescriptor(DataItem parent)
	{
		super(parent);
	}

	/**
	 * Sets the threshold shown in the status text to @thresh
	 */
	public void setThreshold(double thresh)
	{
		this.threshold = thresh;
	}

	/**
	 * Returns a string representing the completion status of the task
	 * 
	 * @param includeTitle whether the title is appended
	 */
	@Override
	public String completeAndNotify(boolean includeTitle)
	{
		String base = new Messages(STRINGS[2]).toString() + STRINGS[8];
		switch (kind2)
		{
			case DETECT:
				base += new Messages(STRINGS[1]).toString() + " ";
				break;
			case PROPAG:
				base += new Messages(STRINGS[4]).toString() + " ";
				break;
			case TEXTURING:
				base += new Messages(STRINGS[14]).toString() + " ";
				break;
		}
		String out = null;
		switch (style2)
		{
			case DONE_FAIL:
				out = base + " " + new Messages(STRINGS[16]).toString() + "";
				break;
			case ONGOING:
				out = base + " " + new Messages(STRINGS[6]).toString();
				if (kind2 != DetectMode.TEXTURING)
				{
					String fmt = String.format(STRINGS[3], this.threshold);
					out += STRINGS[10] + fmt + STRINGS[11];
				}
				if (this.ratio > 0)
					out += STRINGS[9] + (int) this.ratio + STRINGS[0];
				break;
			case DONE_SUCCESS:
				out = base + " " + new Messages(STRINGS[15]).toString();
				if (kind2 != DetectMode.TEXTURING)
				{
					String fmt = String.format(STRINGS[13], this.threshold);
					out += STRINGS[5] + fmt + STRINGS[12];
				}
				break;
		}
		if (includeTitle && this.title != null)
			out += STRINGS[7] + this.title;
		return out;
	}

	/**
	 * Returns 2
	 */
	@Override
	public int getPriority()
	{
		return 2;
	}

}
