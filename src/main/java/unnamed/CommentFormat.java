package unnamed;

import java.io.PrintWriter;

/**
 * A section of a settings or report file: it writes its entries as {@code key=value} lines and its
 * remarks as comment lines, each comment starting with the section's separator.
 */
public interface CommentFormat {

	/** The plain format, with no name and the default separator. */
	CommentFormat INSTANCE = new CommentFormat() {
	};

	/** The name of the section (written as a comment before its content when not empty). */
	default String getName() {
		return "";
	}

	/** The mark that starts a comment line. */
	default String getSeparator() {
		return "#";
	}

	/** The start of a comment line. */
	default String prefix() {
		return getSeparator() + " ";
	}

	/** An entry as text. */
	default String format(String key, String value) {
		return key + "=" + value;
	}

	default void writeComment(PrintWriter writer, String text) {
		writer.println(prefix() + text);
	}

	default void writeEntry(PrintWriter writer, String key, String value) {
		writer.println(format(key, value));
	}

	/** Same as {@link #writeEntry(PrintWriter, String, String)}. */
	default void writeProperty(PrintWriter writer, String key, String value) {
		writeEntry(writer, key, value);
	}

	/** Writes the content of the section; a plain section has none. */
	default void writeReport(PrintWriter writer) {
	}

	/** Writes the section: its name as a comment, then its content. */
	default void write(PrintWriter writer) {
		if (!getName().isEmpty()) {
			writeComment(writer, getName());
		}
		writeReport(writer);
	}
}
