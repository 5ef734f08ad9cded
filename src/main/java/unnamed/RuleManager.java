package unnamed;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * The rule script of the program: the file it was loaded from, whether the rules are applied,
 * the parsed rules and the log of their loading. The rules are applied to an item (an
 * {@link Accessor}) by handing the statements that apply to it to a consumer.
 */
public class RuleManager {

	private static final RuleManager INSTANCE = new RuleManager();

	private boolean enabled;
	private File file;
	private ScriptParser ruleSet;
	private final Output output = new Output();

	public static RuleManager getInstance() {
		return INSTANCE;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** The file the rules were loaded from, or null. */
	public File getFile() {
		return file;
	}

	/** The log of the last loading. */
	public Output getOutput() {
		return output;
	}

	/** The parsed rules, or null when none were loaded. */
	public ScriptParser getRuleSet() {
		return ruleSet;
	}

	/** How much the rules log: the verbosity of the parsed rules (0 when none were loaded). */
	public int getDepth() {
		return ruleSet == null ? 0 : ruleSet.verbosity;
	}

	/**
	 * Loads the rules from the file; what the loading reports goes to {@link #getOutput()}.
	 *
	 * @return whether the file was parsed without errors
	 */
	public boolean load(File file) {
		this.file = file;
		output.clear();
		ruleSet = ScriptParser.parseFile(file, output);
		return ruleSet != null && ruleSet.getState().isValid();
	}

	/** The properties the rules declare. */
	public Stream<Property> getEntries() {
		return ruleSet == null ? Stream.empty() : ruleSet.streamEntries();
	}

	/**
	 * Hands the statements of the rules that apply to the accessor to the consumer.
	 *
	 * @return false when the rules are off or not loaded, or no statement applied
	 */
	public boolean applyTo(Consumer<BranchNode> consumer, Accessor accessor) {
		if (!enabled || ruleSet == null) {
			return false;
		}
		return ruleSet.takeScope().visitChildren(consumer, accessor);
	}

	/**
	 * The key named {@code name}: one of the accessor's keys, else a property the rules declare.
	 *
	 * @return null when no key has the name
	 */
	public PropertyKey3 findItem(String name, Accessor accessor) {
		if (name == null) {
			return null;
		}
		if (accessor != null) {
			PropertyKey3 key = accessor.keys().filter(k -> k.matches(name)).findFirst().orElse(null);
			if (key != null) {
				return key;
			}
		}
		return getEntries().filter(p -> p.hasName(name)).findFirst().orElse(null);
	}

	/**
	 * The property entry of the statement: the key named by its first argument ({@link EntryKey#ALL}
	 * stands for all properties).
	 *
	 * @return null when the statement names no key
	 */
	public static MappingEntry createPmEntry(WrappedNode node, Accessor accessor) {
		return createEntry(node, accessor, 0);
	}

	/**
	 * The entry of the statement shown in the item's bubble: the key named by its second
	 * argument; a key that cannot be found is reported to the log.
	 *
	 * @return null when the statement names no such key
	 */
	public static MappingEntry createBubbleEntry(WrappedNode node, Accessor accessor, Log2 log) {
		MappingEntry entry = createEntry(node, accessor, 1);
		if (entry == null && argument(node, 1) != null) {
			log.logWarning(argument(node, 1));
		}
		return entry;
	}

	/**
	 * The entry of the statement as the rules are loaded, for no item in particular; it is
	 * written to the log.
	 */
	public static MappingEntry createFlagEntry(WrappedNode node) {
		MappingEntry entry = createEntry(node, null, 0);
		if (entry != null) {
			Log.LOG.debug(node + " " + entry.describe());
		}
		return entry;
	}

	/** Whether a property with this value is shown: when it has a value that is not blank. */
	public static boolean shouldShowPm(Object value) {
		if (value == null) {
			return false;
		}
		return !value.toString().trim().isEmpty();
	}

	private static MappingEntry createEntry(WrappedNode node, Accessor accessor, int index) {
		String name = argument(node, index);
		if (name == null) {
			return null;
		}
		if (EntryKey.ALL.matches(name)) {
			return new MappingEntry(EntryKey.ALL, PropertyKey3.ALL);
		}
		PropertyKey3 key = INSTANCE.findItem(name, accessor);
		if (key instanceof EntryKey) {
			return new MappingEntry((EntryKey) key, key);
		}
		if (key != null) {
			return new MappingEntry(null, key);
		}
		return null;
	}

	private static String argument(WrappedNode node, int index) {
		if (node == null) {
			return null;
		}
		List<Value> children = node.getChildren();
		if (children == null || children.size() <= index || children.get(index) == null) {
			return null;
		}
		return children.get(index).getText();
	}

	/**
	 * The log of the loading of the rules: each line is kept, and written to the program's log.
	 */
	public static class Output extends ChangeMode implements Reporter {

		private final StringBuilder text = new StringBuilder();

		/** The lines logged since the last loading. */
		public synchronized String getText() {
			return text.toString();
		}

		public synchronized void clear() {
			text.setLength(0);
		}

		private synchronized void add(String message) {
			text.append(message).append('\n');
		}

		@Override
		public void error(String message) {
			logError(message);
		}

		@Override
		public void info(String message) {
			logInfo(message);
		}

		@Override
		public void done() {
			printSummary();
		}

		@Override
		public void logMessage(String message) {
			add(message);
			super.logMessage(message);
		}

		@Override
		public void logTagged(String category, String message) {
			add(message);
			super.logTagged(category, message);
		}

		@Override
		public void logError(String message) {
			add(message);
			super.logError(message);
		}

		@Override
		public void logWarning(String message) {
			add(message);
			super.logWarning(message);
		}

		@Override
		public void logInfo(String message) {
			add(message);
			super.logInfo(message);
		}

		@Override
		public void logDebug(String message) {
			add(message);
			super.logDebug(message);
		}

		@Override
		public void logLine(String line) {
			add(line);
			super.logLine(line);
		}
	}
}
