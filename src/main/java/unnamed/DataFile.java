package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A table read from a text file: the first line holds the column names, each following line a
 * row; the cells are separated by semicolons, tabs or commas (whichever the first line uses).
 * Blank lines are skipped; a file that can't be read gives an empty table.
 */
public class DataFile {

	private static final char[] SEPARATORS = { ';', '\t', ',' };

	private final List<String> headers;
	private final List<String[]> rows;
	private final int lineCount;

	private DataFile(List<String> headers, List<String[]> rows, int lineCount) {
		this.headers = headers;
		this.rows = rows;
		this.lineCount = lineCount;
	}

	/**
	 * Reads the table of the file.
	 */
	public static DataFile read(Path path) {
		List<String> lines;
		try {
			lines = Files.readAllLines(path, StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException e) {
			Log.LOG.error(String.valueOf(path) + " " + e);
			return new DataFile(Collections.emptyList(), new ArrayList<>(), 0);
		}
		List<String> content = new ArrayList<>();
		for (String line : lines) {
			if (!line.trim().isEmpty()) {
				content.add(line);
			}
		}
		if (content.isEmpty()) {
			return new DataFile(Collections.emptyList(), new ArrayList<>(), 0);
		}
		String header = content.get(0);
		if (!header.isEmpty() && header.charAt(0) == '\uFEFF') {
			header = header.substring(1);
		}
		char separator = SEPARATORS[0];
		for (char candidate : SEPARATORS) {
			if (header.indexOf(candidate) >= 0) {
				separator = candidate;
				break;
			}
		}
		String split = Pattern.quote(String.valueOf(separator));
		List<String> headers = new ArrayList<>();
		for (String name : header.split(split, -1)) {
			headers.add(name.trim());
		}
		List<String[]> rows = new ArrayList<>();
		for (String line : content.subList(1, content.size())) {
			String[] cells = line.split(split, -1);
			for (int i = 0; i < cells.length; i++) {
				cells[i] = cells[i].trim();
			}
			rows.add(cells);
		}
		return new DataFile(headers, rows, content.size() - 1);
	}

	/**
	 * @return the column names
	 */
	public List<String> getHeaders() {
		return headers;
	}

	/**
	 * @return the rows, each as its cells
	 */
	public List<String[]> getRows() {
		return rows;
	}

	/**
	 * @return the rows, each as its cells
	 */
	public String[][] getCells() {
		return rows.toArray(new String[0][]);
	}

	/**
	 * @return the first cell of each row, null for a row whose first cell is empty
	 */
	public List<String> getEntries() {
		List<String> entries = new ArrayList<>();
		for (String[] row : rows) {
			entries.add(row.length > 0 && !row[0].isEmpty() ? row[0] : null);
		}
		return entries;
	}

	/**
	 * @return how many rows the file holds
	 */
	public int getExpectedCount() {
		return lineCount;
	}

	@Override
	public String toString() {
		return String.valueOf(headers);
	}
}
