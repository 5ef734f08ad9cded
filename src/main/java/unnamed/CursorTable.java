package unnamed;

import java.util.Arrays;

import java.awt.Cursor;
import java.awt.Point;

public class CursorTable
{
	protected static final String[] NAMES;

	public static String fallbackName;

	private PropertyStore entries;

	private AppContext owner; // supplies the cursor images

	private CursorHolder defaultEntry; // returned for labels that are not in the table

	private static final String[] KEYS;

	static
	{
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0007';
		int pos = -1;
		int xorKey = 26;
		boolean secondPart = false;

		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true)
		{
			pos++;

			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

			int index = 0;

			do
			{
				int shift;

				switch (index % 7)
				{
					case 0:
						shift = 86;
						break;
					case 1:
						shift = 102;
						break;
					case 2:
						shift = 70;
						break;
					case 3:
						shift = 47;
						break;
					case 4:
						shift = 47;
						break;
					case 5:
						shift = 38;
						break;
					default:
						shift = 58;
						break;
				}

				chars[index] = (char) (chars[index] ^ (xorKey ^ shift));

				index++;
			}
			while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);

				continue;
			}

			if (secondPart) break;

			packed = "";
			packedLength = ""
					.length();
			chunkLength = '\u001e';
			pos = -1;
			xorKey = 3;
			secondPart = true;
		}

		KEYS = decoded;

		NAMES = new String[] { KEYS[3], KEYS[10], KEYS[8], KEYS[5], KEYS[11], KEYS[6], KEYS[7], KEYS[1], KEYS[2] };

		fallbackName = KEYS[9];
	}

	public CursorTable(AppContext homeWorld)
	{
		entries = new PropertyStore();

		owner = null;

		defaultEntry = null;

		owner = homeWorld;

		loadCursors();
	}

	/**
	 * Loads the cursors described by {@link #NAMES} into the table.
	 */
	private void loadCursors()
	{
		if (owner == null) return;

		String cursorName = null;

		String anchor = null;

		Point anchorPoint = new Point(16, 16); // default

		for (String source : NAMES)
		{
			String[] rows = source.split("");

			cursorName = null;

			anchor = null;

			for (String row : rows)
			{
				String[] cols = row.replace("\t", "").trim().split("");

				String key = cols[0].replace("\t", "").trim();

				switch (key.hashCode())
				{
					case 106079:
					{
						if (!key.equals(KEYS[12])) continue;

						cursorName = cols[1].replace("\t", "").trim();

						break;
					}
					case 1098650351:
					{
						if (!key.equals(KEYS[0])) continue;

						anchor = cols[1].replace("\t", "").trim();

						break;
					}

				}

			}

			if (cursorName != null)
			{
				/*
				 * Without an anchor the default hotspot is used.
				 */
				Point hotspot = anchorPoint;

				if (anchor != null)
				{
					String[] sizes = anchor.split(" ");

					hotspot = new Point(Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1]));
				}

				CursorHolder holder = new CursorHolder(owner.loadCursor(cursorName), hotspot, cursorName);

				entries.put(holder.getLabel(), holder);

			}

		} // for cursors

		defaultEntry = find(fallbackName);

	} // loadCursors

	/**
	 * @param desired
	 * @return The label of the entry holding the desired cursor, or a default name when no entry does
	 */
	public String nameOf(Cursor desired)
	{
		String result = KEYS[4];

		for (int index = 0; index < entries.size(); index++)
		{
			String key = (String) entries.keyAt(index);

			CursorHolder element = (CursorHolder) (entries.getValue(key));

			if (element.getCursor() == desired)
			{
				result = element.getLabel();

				break;
			}

		}

		return result;
	}

	public CursorHolder find(String label)
	{
		CursorHolder result = null;

		if (!entries.hasKey(label)) result = defaultEntry;

		else
		{
			result = (CursorHolder) (entries.getValue(label));

		}

		if (result == null) result = CursorHolder.instance;

		return result;
	}

}
