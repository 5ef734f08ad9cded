package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Writes the properties of an accessor as a table (one row per property: its key and its value) to a file the
 * user chooses.
 */
public final class TableExporter {
	private TableExporter() {
	}

	/**
	 * Asks for a file and writes the table there, with comma-separated cells; {@code title} is the title of the
	 * file chooser.
	 */
	public static void export(FileValidator format, Accessor table, Messages title) {
		if (table == null) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		if (title != null) {
			chooser.setDialogTitle(title.toString());
		}
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		List<String> lines = new ArrayList<>();
		lines.add(csv(table.getTitle()));
		lines.addAll(table.keys().map(key -> csv(key.name()) + "," + csv(table.formatValue(key)))
				.collect(Collectors.toList()));
		try {
			Files.write(chooser.getSelectedFile().toPath(), lines, StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			Log.LOG.error(e);
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
	}

	/** A cell, quoted when it holds a separator, a quote or a line break. */
	private static String csv(String cell) {
		String text = cell == null ? "" : cell;
		if (text.contains(",") || text.contains("\"") || text.contains("\n")) {
			return '"' + text.replace("\"", "\"\"") + '"';
		}
		return text;
	}
}
