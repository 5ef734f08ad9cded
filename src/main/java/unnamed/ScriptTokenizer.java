package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * A {@link StreamTokenizer} that keeps the reader it reads from, so that it can close it.
 */
public class ScriptTokenizer extends StreamTokenizer {

	private final Reader reader;

	public ScriptTokenizer(Reader reader) {
		super(reader);
		this.reader = reader;
	}

	/**
	 * Closes the reader; a failure to close is logged.
	 */
	public void close() {
		try {
			reader.close();
		} catch (IOException e) {
			Log.warn(Log.describe(e));
		}
	}
}
