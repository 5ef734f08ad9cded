/*
 * Collects LineCheckSpec entries grouped by their Category and appends a plain-text report of the
 * incomplete ones to a file. The constructor gives every category an empty list, and addEntry
 * files each entry under its getMode() value. writeReport writes a header with the date and start
 * row, then writeEntries lists, category by category in declaration order, the entries whose
 * isComplete() returns false. I/O failures are logged, not thrown.
 */
package unnamed;

import java.util.Arrays;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class ReportWriter {

	/**
	 * The EnumMap keeps categories in declaration order, which sets the order of sections in the
	 * report.
	 */
	private Map<Category, List<LineCheckSpec>> entriesByCategory;

	public static final String FIRST_SHARED_TEXT;

	public static final String SECOND_SHARED_TEXT;

	public static final String THIRD_SHARED_TEXT;

	public static final String FOURTH_SHARED_TEXT;

	private static final String[] STRINGS;

	// decodes the packed string table
	static {
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '!';
		int pos = -1;
		int key = 112;
		boolean secondBlock = false;

		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int index = 0;

			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 6;
						break;
					case 1:
						mask = 18;
						break;
					case 2:
						mask = 78;
						break;
					case 3:
						mask = 114;
						break;
					case 4:
						mask = 47;
						break;
					case 5:
						mask = 65;
						break;
					default:
						mask = 100;
						break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}

			if (secondBlock) {
				break;
			}

			secondBlock = true;
			packed = "";
			packedLength = packed.length();
			partLength = '\u0016';
			pos = -1;
			key = 71;
		}

		STRINGS = decoded;
		// The public texts are assigned after STRINGS is filled because they are taken from it.
		FIRST_SHARED_TEXT = STRINGS[4];
		THIRD_SHARED_TEXT = STRINGS[5];
		SECOND_SHARED_TEXT = STRINGS[6];
		FOURTH_SHARED_TEXT = STRINGS[10];
	}

	public ReportWriter() {
		Settings4[] settings = Category.getSettings();
		this.entriesByCategory = new EnumMap<>(Category.class);
		Category[] categories = Category.values();

		// with settings present the first element is taken before the bounds check
		boolean skipCheck = settings != null;
		// Each category gets its list up front, so addEntry and entriesOf never look up a missing
		// key.
		for (int i = 0; skipCheck || i < categories.length; i++, skipCheck = false) {
			this.entriesByCategory.put(categories[i], new LinkedList<>());
		}
	}

	public LineCheckSpec addEntry(LineCheckSpec entry) {
		// The entry's own mode chooses the list. The same entry is returned so the call can be
		// chained.
		this.entriesByCategory.get(entry.getMode()).add(entry);
		return entry;
	}

	public List<LineCheckSpec> entriesOf(Category category) {
		// This is the stored list itself, so changes made by a caller show up in later reports.
		return this.entriesByCategory.get(category);
	}

	public static boolean allValid(List<LineCheckSpec> entries) {
		Settings4[] settings = Category.getSettings();
		Iterator<LineCheckSpec> iterator = entries.iterator();

		// This stops at the first incomplete entry and skips the rest.
		for (boolean skipCheck = settings != null; skipCheck || iterator.hasNext(); skipCheck = false) {
			if (!iterator.next().isComplete()) {
				return false;
			}
		}

		return true;
	}

	public void writeReport(Path reportPath, Date currentDate, int startRow) {
		Category.getSettings();
		FileUtil.prepare(reportPath);

		try {
			// A false return from createNewFile is turned into an IOException so it is logged by
			// the same handler, and nothing is written.
			if (!reportPath.toFile().exists()) {
				if (!reportPath.toFile().createNewFile()) {
					throw new IOException(STRINGS[1] + reportPath);
				}
			}
		} catch (IOException e) {
			Log.LOG.error(STRINGS[2] + e.toString());
			Log.LOG.error(Log.describe(e));
			return;
		}

		// The stream opens in append mode, so each call adds a new report after earlier ones.
		// try-with-resources closes the writer even if writeEntries fails.
		try (PrintWriter writer = new PrintWriter(new FileOutputStream(reportPath.toFile(), true))) {
			writer.println(STRINGS[7]);
			writer.println(currentDate.toString());
			writer.println(STRINGS[8] + startRow);
			writer.println();
			this.writeEntries(writer);
		} catch (FileNotFoundException e) {
			Log.LOG.error(STRINGS[0] + reportPath);
			Log.LOG.error(Log.describe(e));
		} catch (IOException e) {
			Log.LOG.error(STRINGS[9] + reportPath);
			Log.LOG.error(Log.describe(e));
		}

	}

	private void writeEntries(PrintWriter writer) throws IOException {
		Settings4[] settings = Category.getSettings();
		Category[] categories = Category.values();

		boolean skipCheck = settings != null;
		for (int i = 0; skipCheck || i < categories.length; i++, skipCheck = false) {
			Category mode = categories[i];
			List<LineCheckSpec> entries = this.entriesOf(mode);
			List<LineCheckSpec> invalidEntries = new ArrayList<>();
			int numberOfInvalidEntries = 0;
			Iterator<LineCheckSpec> iterator = entries.iterator();

			// The first pass keeps only incomplete entries, in list order, and counts them.
			for (boolean skipEntryCheck = settings != null; skipEntryCheck || iterator.hasNext(); skipEntryCheck = false) {
				LineCheckSpec entry = iterator.next();
				if (!entry.isComplete()) {
					++numberOfInvalidEntries;
					invalidEntries.add(entry);
				}
			}

			if (numberOfInvalidEntries != 0) {
				writer.println(STRINGS[3] + mode.getLabel());
				writer.println();
				StringBuilder headerLine = new StringBuilder();
				List<Integer> columnEntries = new ArrayList<>();
				// The line starts with the formatted number of incomplete entries, followed by
				// name and count groups.
				headerLine.append("\t" + CategoryLabel.formatCount(numberOfInvalidEntries));
				String currentGroup = "";
				Iterator<LineCheckSpec> invalidIterator = invalidEntries.iterator();

				// Only adjacent entries with the same name are merged. For names X, X, Y with
				// counts 3, 5, 2: X opens the group, the second X adds 5, and Y flushes X with [3,
				// 5], clears the list and starts [2].
				for (boolean skipInvalidCheck = settings != null; skipInvalidCheck || invalidIterator.hasNext(); skipInvalidCheck = false) {
					LineCheckSpec invalidEntry = invalidIterator.next();
					if (!Strings.isEmpty(currentGroup)) {
						if (!currentGroup.equals(invalidEntry.getName())) {
							if (Strings.isNotEmpty(currentGroup)) {
								headerLine.append("\t" + CategoryLabel.formatName(currentGroup));
								headerLine.append("\t" + CategoryLabel.formatNumbers(columnEntries));
							}

							columnEntries.clear();
						}
					}

					columnEntries.add(invalidEntry.getCount());
					currentGroup = invalidEntry.getName();
				}

				// The loop flushes a group only when the name changes, so the last group is
				// written here.
				headerLine.append("\t" + CategoryLabel.formatName(currentGroup));
				headerLine.append("\t" + CategoryLabel.formatNumbers(columnEntries));
				writer.println(headerLine.toString());
				writer.println();
			}
		}
	}
}
