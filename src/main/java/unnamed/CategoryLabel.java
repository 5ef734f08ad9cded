package unnamed;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;

/**
 * A label of a category in a report of incomplete entries, and the pieces of text such reports
 * are made of: counts, file names, line numbers and names.
 */
public class CategoryLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private final Category category;

	/** A label showing the category's name. */
	public CategoryLabel(Category category) {
		super(category == null ? "" : String.valueOf(category));
		this.category = category;
	}

	public Category getCategory() {
		return category;
	}

	/** Shows the text as the label's tool tip. */
	public void setContent(String content) {
		setToolTipText(content);
	}

	/** The count in brackets. */
	public static String formatCount(int count) {
		return "(" + count + ")";
	}

	/** The file name, after a blank. */
	public static String formatFile(String fileName) {
		return " " + fileName;
	}

	/** The line numbers after a colon, separated by commas. */
	public static String formatLines(List<Integer> lines) {
		return ":" + formatNumbers(lines);
	}

	/** The name as it is. */
	public static String formatName(String name) {
		return name == null ? "" : name;
	}

	/** The numbers separated by commas. */
	public static String formatNumbers(List<Integer> numbers) {
		return numbers.stream().map(String::valueOf).collect(Collectors.joining(","));
	}
}
