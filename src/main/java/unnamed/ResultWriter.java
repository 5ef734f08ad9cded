package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes a document to a text file: its text form with its header.
 */
public final class ResultWriter {

	private ResultWriter() {
	}

	public static void write(Item3 document, File file) throws IOException {
		try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			document.writeWithHeader(writer);
		}
	}
}
