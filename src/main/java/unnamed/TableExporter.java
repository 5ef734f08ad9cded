package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the properties of an accessor as a table to a file the user chooses: one row per property (its key and
 * its value); for a campaign, then a row for each campaign below it (its name and its values). The format is
 * {@link FileValidator#CSV} (comma-separated cells) or {@link FileValidator#XML} (an element per campaign, holding
 * its properties and the elements of its child campaigns).
 */
public final class TableExporter {
	private TableExporter() {
	}

	/**
	 * Asks for a file and writes the table there in the given format; {@code title} is the title of the file
	 * chooser.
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
		File file = chooser.getSelectedFile();
		if (FilenameUtils.getExtension(file.getName()).isEmpty()) {
			file = new File(file.getPath() + format.getFileExtension().getDottedExtension());
		}
		try {
			write(format, table, file);
		}
		catch (IOException e) {
			Log.LOG.error(e);
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Writes the table to {@code file}: as XML for {@link FileValidator#XML}, else as comma-separated cells. */
	public static void write(FileValidator format, Accessor table, File file) throws IOException {
		if (format == FileValidator.XML) {
			writeXml(table, file);
			return;
		}
		List<String> lines = new ArrayList<>();
		lines.add(csv(table.getTitle()));
		lines.addAll(table.keys().map(key -> csv(key.name()) + "," + csv(table.formatValue(key)))
				.collect(Collectors.toList()));
		List<CampaignItem> rows = new ArrayList<>();
		if (table instanceof CampaignItem) {
			((CampaignItem) table).visit(rows::add);
		}
		if (!rows.isEmpty()) {
			Set<PropertyKey3> columns = new LinkedHashSet<>();
			rows.forEach(row -> row.keys().forEach(columns::add));
			lines.add("");
			lines.add(csv("") + columns.stream().map(key -> "," + csv(key.name())).collect(Collectors.joining()));
			for (CampaignItem row : rows) {
				lines.add(csv(row.getTitle())
						+ columns.stream().map(key -> "," + csv(row.formatValue(key))).collect(Collectors.joining()));
			}
		}
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
	}

	private static void writeXml(Accessor table, File file) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(element(document, table));
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
			transformer.transform(new DOMSource(document), new StreamResult(file));
		}
		catch (ParserConfigurationException | TransformerException e) {
			throw new IOException(e);
		}
	}

	/** The element of a campaign: its name, an element per property, then the elements of its child campaigns. */
	private static Element element(Document document, Accessor table) {
		Element campaign = document.createElement("campaign");
		campaign.setAttribute("name", String.valueOf(table.getTitle()));
		table.keys().forEach(key -> {
			Element property = document.createElement("property");
			property.setAttribute("key", key.name());
			property.setTextContent(table.formatValue(key));
			campaign.appendChild(property);
		});
		if (table instanceof CampaignItem) {
			for (CampaignItem child : ((CampaignItem) table).getChildren()) {
				campaign.appendChild(element(document, child));
			}
		}
		return campaign;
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
