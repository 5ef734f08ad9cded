/*
 * Collects text messages grouped under string keys and renders them as joined text, per-key
 * counts, report entries or files. Messages enter through addEntry, or through addAndLog and
 * report, which also write them to the debug log. The map is synchronized and each group's list is
 * copy-on-write, so a group can be read while another thread appends to it. Readers walk the map
 * in hash order, not insertion order. The save methods write one block per non-empty group and
 * signal failure only by logging the exception and returning false.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.util.Pair;

public class GroupedLog {
	/**
	 * Both tags are set in the static block from table entries wrapped in Messages; saveWithLevels
	 * uses them as group keys.
	 */
	public static final String warnTag;
	public static final String debugTag;

	@TypeUseAnnotation
	private final Map<String, List<String>> entries;

	/**
	 * Counts groups, not messages; allValues().size() gives the message count.
	 */
	public int size2() {
		return entries.size();
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return enabled;
	}

	private boolean enabled = false;

	public GroupedLog() {
		this.entries = Collections.synchronizedMap(new HashMap<>());
	}

	/**
	 * A null key or message is dropped without notice; otherwise the message is stored first and
	 * logged only when log is true.
	 */
	public synchronized void addAndLog(String key, String message, boolean log) {
		if (key == null || message == null) {
			return;
		}

		addEntry(key, message);

		if (log) {
			Log.LOG.debug(key + strings[1] + message);
		}
	}

	
	public synchronized void addEntry(String key, String message) {
		// computeIfAbsent creates a group's list on its first message, so a stored key always
		// starts with one message; unlike addAndLog, this accepts a null key.
		entries.computeIfAbsent(key, this::newList).add(message);
	}

	private List<String> newList(String key) {
		return new CopyOnWriteArrayList<>();
	}

	public String getJoined(String key) {
		return String.join("\n", entries.getOrDefault(key, emptyValues));
	}

	private static final List<String> emptyValues;

	public String dump() {
		StringBuilder result = new StringBuilder();
		// Null keys, which only addEntry can insert, are skipped here and in getSummary but not in
		// format or writeAll.
		entries.forEach((key, strings) -> {
			if (key == null) {
				return;
			}

			String joined = String.join("\n", strings);
			if (result.length() != 0) {
				result.append(GroupedLog.strings[5]);
			}
			result.append(key + GroupedLog.strings[12]);
			result.append(joined);
		});
		return result.toString();
	}


	@TypeUseAnnotation
	public List<String> allValues() {
		List<String> result = new ArrayList<String>();
		// Messages are concatenated group by group in map order into a new list that callers may
		// modify freely.
		this.entries.forEach((integer, strings) -> result.addAll(strings));
		return result;
	}

	@TypeUseAnnotation
	public List<String> valuesOf(@TypeUseMarker String strKey) {
		// Returns the stored list itself, so changes made through it alter the log; an absent key
		// gets the shared immutable empty list.
		return entries.getOrDefault(strKey, emptyValues);
	}

	@TypeUseAnnotation
	public int countOf(@TypeUseMarker String strKey) {
		return valuesOf(strKey).size();
	}

	public boolean hasKey(@TypeUseMarker String strKey) {
		// A group counts only when it holds at least one message.
		return countOf(strKey) > 0;
	}

	
	public String format(String prefix, boolean keepMultiLine) {
		if (entries.isEmpty()) {
			return "";
		}

		prefix = (String) CollectionUtils.orDefault((Object) prefix, (Object) "");
		String simplePrefx = prefix;

		// Single-line example: prefix "> " and key k holding a and b give "> k", then "> a", a
		// newline and "> b", because pfx and joinseparator both carry the prefix.
		String pfx = keepMultiLine ? strings[8] + simplePrefx : simplePrefx;
		String sfx = keepMultiLine ? strings[10] : "";
		String joinseparator = (keepMultiLine ? strings[2] : "\n") + simplePrefx;
		String entriesSeparator = keepMultiLine ? strings[3] : strings[7];
		StringBuilder result = new StringBuilder();
		// The lambda parameter strings shadows the static table, which is why table lookups inside
		// it go through GroupedLog.strings.
		entries.forEach((integer, strings) -> {
			// When the token is null in multi-line mode, the prefix and key are appended a second
			// time after the group header.
			boolean empty = PropertyStore.getToken() == null;
			if (!result.isEmpty()) {
				result.append(entriesSeparator);
			}
			if (keepMultiLine) {
				result.append(GroupedLog.strings[9]).append(simplePrefx).append(integer).append(GroupedLog.strings[11]);
				if (empty) {
					result.append(simplePrefx).append(integer);
				}
			} else {
				result.append(simplePrefx).append(integer);
			}
			result.append(strings.stream().collect(Collectors.joining(joinseparator, pfx, sfx)));
		});
		return result.toString();
	}
	/**
	 * Logs a message under the severity whose numeric log4j level is {@code level} (under the
	 * level's number when no severity has it).
	 */
	public void report(int level, String message) {
		for (LogLevel2 severity : LogLevel2.values()) {
			if (severity.getCode() == level) {
				addAndLog(severity.getLabel(), message, true);
				return;
			}
		}
		// A level with no matching severity, such as 450, is stored under the key "450".
		addAndLog(String.valueOf(level), message, true);
	}

	/** One line per group of the log: its key and the number of its messages. */
	public String getSummary() {
		StringBuilder result = new StringBuilder();
		entries.forEach((key, values) -> {
			if (key == null) {
				return;
			}
			if (result.length() != 0) {
				result.append("\n");
			}
			result.append(key + GroupedLog.strings[12]).append(values.size());
		});
		return result.toString();
	}

	/** The messages logged under the severity whose log4j level is {@code level}, as report entries. */
	@TypeUseAnnotation
	public List<ReportEntry3> getEntries(org.apache.logging.log4j.Level level) {
		List<ReportEntry3> result = new ArrayList<>();
		for (LogLevel2 severity : LogLevel2.values()) {
			// Every severity mapped to this level contributes its messages, each tagged with
			// level.intLevel().
			if (severity.getLevel() == level) {
				String key = severity.getLabel();
				for (String message : valuesOf(key)) {
					result.add(new ReportEntry3(level.intLevel(), key, message));
				}
			}
		}
		return result;
	}

	public void clear() {
		this.entries.clear();
	}
	public boolean saveTo(String logFilename) {
		try {
			boolean saved = false;
			// FileWriter replaces any existing file. PrintWriter does not throw on writes, so only
			// failures while opening or closing reach the catch.
			try (FileWriter fWriter = new FileWriter(logFilename)) {
				try (PrintWriter pw = new PrintWriter(fWriter)) {
					saved = writeAll(pw);
				}
			}
			return saved;
		} catch (IOException e) {
			Log.LOG.error(Log.stackTraceOf(e));
		}

		return false;
	}

	// writes the info, error, debug and warn blocks one after another into a single file
	public boolean saveWithLevels(String logFileName) {
		boolean saved = false;
		try {
			try (FileWriter fWriter = new FileWriter(logFileName)) {
				try (PrintWriter pw = new PrintWriter(fWriter)) {
					// Each writeBlock call returns true, so all four blocks are written; a group
					// with no messages writes nothing.
					saved = writeBlock(pw, LogLevel2.INFO.getLabel());
					if (saved) saved = writeBlock(pw, LogLevel2.ERROR.getLabel());
					if (saved) saved = writeBlock(pw, debugTag);
					if (saved) saved = writeBlock(pw, warnTag);
				}
			}
		} catch (IOException e) {
			Log.LOG.error(Log.stackTraceOf(e));
		}

		return saved;
	}

	private boolean writeBlock(PrintWriter pw, @TypeUseAnnotation String tag) {
		List<String> values = valuesOf(tag);
		writeBlock(pw, tag, values);
		return true;

	}
	
	public boolean writeAll(PrintWriter pw) {
		entries.forEach((tag, vals) -> writeBlock(pw, tag, vals));
		return true;
	}

	private void writeBlock(PrintWriter pw, String tag, List<String> vals) {
		if (!vals.isEmpty()) {
			// Each block is a tag line, then one line per message, then a blank line.
			pw.println(tag + strings[4]);
			vals.forEach(pw::println);
			pw.println("");
		}
	}

	
	public Stream<Pair<String, String>> entryStream() {
		// Produces one key-message pair per message, lazily, so a key with several messages
		// appears in several pairs.
		return entries.entrySet().stream().flatMap((e) -> {
			String k = e.getKey();
			return e.getValue().stream().map((v) -> new Pair<String, String>(k, v));
		});
	}

	static {
		// decodes the string table: two encoded sources, each split into length-prefixed chunks
		String[] decoded = new String[13];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u001d';
		int position = -1;
		int key = 33;
		boolean secondSource = false;

		if (source.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 118;
						break;
					case 2:
						mask = 77;
						break;
					case 3:
						mask = 112;
						break;
					case 4:
						mask = 50;
						break;
					case 5:
						mask = 55;
						break;
					default:
						mask = 116;
						break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			// After each chunk, the character at the new position gives the next chunk's length.
			// When the first source runs out, the second is loaded once and the loop ends after
			// it.
			if ((position += chunkLength) < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}

			if (secondSource) {
				break;
			}

			secondSource = true;
			source = "";
			sourceLength = "".length();
			chunkLength = '\n';
			position = -1;
			key = 25;
		}

		strings = decoded;
		warnTag = (new Messages(decoded[6])).toString();
		debugTag = (new Messages(decoded[0])).toString();
		// List.of() is immutable, so a caller that adds to an absent key's result gets an
		// UnsupportedOperationException instead of creating a group.
		emptyValues = List.of();
	}

	private static final String[] strings;
}
