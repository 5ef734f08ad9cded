/*
 * Builds a table of entry names from an imported data file, after reporting the file's headers and
 * checking its entries through the checker's reporter. The constructor runs validate before
 * copying the entries, so every report is issued during construction. The copied names are kept
 * even when validation fails. multiPart is true only when validation found no error and at least
 * two names were copied. The items, labels and warnings lists are created empty and are not filled
 * by this class's code.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class LayerTable
{
	final ContentChecker context;

	public final List<Item2> items;

	public final List<String> labels;

	public final List<String> names;

	public final List<String> warnings;

	public final boolean multiPart;


	public LayerTable(ContentChecker context, DataFile imported)
	{
		this.context = context;
		items = new ArrayList<Item2>();
		labels = new ArrayList<String>();
		names = new ArrayList<String>();
		warnings = new ArrayList<String>();

		// Validate, then copy the table
		boolean valid = !validate(imported);
		// Entries are copied whether or not validation failed, so an invalid table can still hold
		// names, including nulls.
		names.addAll(imported.getEntries());
		// Example: with no errors and 3 entries multiPart is true; with 1 entry, or with any
		// error, it is false.
		multiPart = valid && names.size() >= 2;
	}

	public String getFirstName()
	{
		// Requires at least one name, because on an empty table get(0) throws
		// IndexOutOfBoundsException.
		return names.get(0);
	}

	/// Returns true if the table has errors
	private boolean validate(DataFile imported)
	{
		// Both checks always run, so one call can report two errors; fatal only records whether
		// either of them fired.
		boolean fatal = false;

		// Report the table header
		StringBuilder builder = new StringBuilder(new Messages(texts[2]).toString());
		builder.append(texts[3]).append(imported.getHeaders().toString());
		context.reporter.report(LogLevel2.INFO.getCode(), builder.toString());

		// Check the entries
		List<String> list = imported.getEntries();
		// An empty list or any null entry counts as an error.
		if (list.isEmpty() || list.contains(null))
		{
			context.reporter.report(LogLevel2.ERROR.getCode(), new Messages(texts[1]).toString());
			fatal = true;
		}

		// Check the entry count
		int expected = imported.getExpectedCount();
		// Example: 4 entries against an expected count of 5 reports an error, even if the check
		// above already reported one.
		if (list.size() != expected)
		{
			context.reporter.report(LogLevel2.ERROR.getCode(), new Messages(texts[0]).toString());
			fatal = true;
		}

		return fatal;
	}


	/**
	 * Message table filled once by the static block below; validate reads slots 0 to 3.
	 */
	private static final String[] texts;

	// Decodes the string table
	static
	{
		String[] decoded = new String[4];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u001d';
		int position = -1;
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); texts = decoded; } else outer:
		while (true)
		{
			int key = 95;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int pass = -1;
			while (true)
			{
				int state = pass;
				char[] chars = chunk.toCharArray();
				int limit = chars.length;
				int index = 0;
				int chunkKey = key;
				int checkDone = (limit <= 1) ? 0 : 1;
				while (true)
				{
					if (checkDone != 0)
					{
						if (limit <= index)
						{
							String value = new String(chars).intern();
							switch (state)
							{
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < sourceLength)
									{
										chunkLength = source.charAt(position);
										break;
									}
									texts = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < sourceLength)
									{
										chunkLength = source.charAt(position);
										continue outer;
									}
									source = "";
									sourceLength = "".length();
									chunkLength = '\u001c';
									position = -1;
									break;
							}
							key = 24;
							position++;
							chunk = source.substring(position, position + chunkLength);
							pass = 0;
							break;
						}
						checkDone = 0;
						continue;
					}
					int mask = chunkKey;
					int offset = index;
					while (true)
					{
						int salt;
						switch (index % 7)
						{
							case 0:
								salt = 95;
								break;
							case 1:
								salt = 66;
								break;
							case 2:
								salt = 65;
								break;
							case 3:
								salt = 80;
								break;
							case 4:
								salt = 124;
								break;
							case 5:
								salt = 116;
								break;
							default:
								salt = 30;
								break;
						}
						chars[offset] = (char) (chars[offset] ^ (mask ^ salt));
						index++;
						if (chunkKey != 0)
						{
							checkDone = 1;
							break;
						}
						mask = chunkKey;
						offset = chunkKey;
					}
				}
			}
		}
	}
}
