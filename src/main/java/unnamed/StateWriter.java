package unnamed;

import java.io.DataOutputStream;
import java.nio.file.Path;

/**
 * Where and how the state of the items is written: the binary stream the items write to, with the
 * header, version, flags, mode, options and format of the file they are written into, the folder and
 * item name it belongs to; and, for the text form of property sets, the line separator, the rules
 * and the accessor that give the extra lines.
 */
public class StateWriter {

	private DataOutputStream stream;
	private String header;
	private Object version;
	private int flags;
	private int mode;
	private Object options;
	private Object format;
	private Path basePath;
	private Path directory;
	private String itemName;
	private String separator = System.lineSeparator();
	private RuleManager ruleManager;
	private Accessor accessor;

	public StateWriter() {
	}

	public StateWriter(DataOutputStream stream) {
		this.stream = stream;
	}

	// ---------------------------------------------------------------- binary output

	public DataOutputStream getStream() {
		return stream;
	}

	public void setStream(DataOutputStream stream) {
		this.stream = stream;
	}

	/** Same as {@link #getStream()}. */
	public DataOutputStream getOutput() {
		return stream;
	}

	/** Same as {@link #getStream()}. */
	public DataOutputStream getOutputStream() {
		return stream;
	}

	/** The stream to write to; fails when none is set. */
	public DataOutputStream open() {
		if (stream == null) {
			throw new IllegalStateException();
		}
		return stream;
	}

	/** Same as {@link #open()}. */
	public DataOutputStream openStream() {
		return open();
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public Object getVersion() {
		return version;
	}

	public void setVersion(Object version) {
		this.version = version;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public Object getOptions() {
		return options;
	}

	public void setOptions(Object options) {
		this.options = options;
	}

	public Object getFormat() {
		return format;
	}

	public void setFormat(Object format) {
		this.format = format;
	}

	public Path getBasePath() {
		return basePath;
	}

	public void setBasePath(Path basePath) {
		this.basePath = basePath;
	}

	public Path getDirectory() {
		return directory;
	}

	public void setDirectory(Path directory) {
		this.directory = directory;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	// ---------------------------------------------------------------- text output

	/** Sets the separator of the lines of the text form; returns this writer. */
	public StateWriter withSeparator(String separator) {
		this.separator = separator != null ? separator : "";
		return this;
	}

	public String getSeparator() {
		return separator;
	}

	public RuleManager getRuleManager() {
		return ruleManager;
	}

	public void setRuleManager(RuleManager ruleManager) {
		this.ruleManager = ruleManager;
	}

	public Accessor getAccessor() {
		return accessor;
	}

	public void setAccessor(Accessor accessor) {
		this.accessor = accessor;
	}
}
