package unnamed;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A text file that items write their lines into, one line at a time. Two shared flags of the
 * document export are held here as static fields with their getters and setters.
 */
public class FlagSource implements Closeable {

	private static boolean primary = true;
	private static boolean secondary = false;

	private final BufferedWriter writer;

	/** Opens the file for writing, replacing what it held. */
	public FlagSource(File file) throws IOException {
		this.writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
	}

	/**
	 * Writes the line and a line end.
	 *
	 * @return false when the line could not be written (the failure is logged)
	 */
	public boolean writeLine(String line) {
		try {
			writer.write(line == null ? "" : line);
			writer.newLine();
			return true;
		} catch (IOException e) {
			Log.error(e, Log.describe(e));
			return false;
		}
	}

	@Override
	public void close() throws IOException {
		writer.close();
	}

	public static boolean primaryFlag() {
		return primary;
	}

	public static void setPrimaryFlag(boolean value) {
		primary = value;
	}

	public static boolean secondaryFlag() {
		return secondary;
	}

	public static void setSecondaryFlag(boolean value) {
		secondary = value;
	}
}
