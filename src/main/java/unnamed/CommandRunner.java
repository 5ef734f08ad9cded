package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * Runs outside programs and reads the console: a command with its output kept or copied to a
 * writer, a line typed by the user, an Enter pressed.
 */
public final class CommandRunner {

	private CommandRunner() {
	}

	/** The code given for a command that could not be run or was interrupted. */
	public static final int NOT_RUN = -1;

	/**
	 * Runs a command in a folder and copies what it writes (output and errors) to {@code out}.
	 *
	 * @return the exit code of the command; {@link #NOT_RUN} when it could not be run (the failure
	 *         is logged)
	 */
	public static int runIn(Writer out, File directory, String... command) {
		ProcessBuilder builder = new ProcessBuilder(Arrays.asList(command));
		if (directory != null) {
			builder.directory(directory);
		}
		builder.redirectErrorStream(true);
		try {
			Process process = builder.start();
			try (Reader reader = new InputStreamReader(process.getInputStream(), Charset.defaultCharset())) {
				char[] buffer = new char[4096];
				int n;
				while ((n = reader.read(buffer)) >= 0) {
					out.write(buffer, 0, n);
				}
				out.flush();
			}
			try {
				return process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				process.destroy();
				return NOT_RUN;
			}
		} catch (IOException e) {
			Log.LOG.error(Log.format(e));
			return NOT_RUN;
		}
	}

	/**
	 * Runs a command with its arguments, its output sent to the log.
	 *
	 * @return the exit code of the command; {@link #NOT_RUN} when it could not be run (the failure
	 *         is logged)
	 */
	public static int run(String command, String... arguments) {
		try {
			return runCommandWith(command, arguments);
		} catch (IOException e) {
			Log.LOG.error(Log.format(e));
			return NOT_RUN;
		}
	}

	/**
	 * Runs a command with its arguments and gives what it wrote, trimmed.
	 */
	public static String runCommand(String command, String... arguments) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		run(output, command, arguments);
		return output.toString(Charset.defaultCharset()).trim();
	}

	/**
	 * Runs a command with its arguments, its output sent to the log.
	 *
	 * @return the exit code of the command
	 */
	public static int runCommandWith(String command, String... arguments) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int code = run(output, command, arguments);
		Log.LOG.debug(output.toString(Charset.defaultCharset()));
		return code;
	}

	private static int run(ByteArrayOutputStream output, String command, String... arguments) throws IOException {
		List<String> line = new java.util.ArrayList<>();
		line.add(command);
		line.addAll(Arrays.asList(arguments));
		Process process = new ProcessBuilder(line).redirectErrorStream(true).start();
		try (InputStream in = process.getInputStream()) {
			in.transferTo(output);
		}
		try {
			return process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			process.destroy();
			throw new IOException(e);
		}
	}

	/**
	 * Reads a line typed on {@code in} (without its end); null at the end of the input.
	 */
	public static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		if (c < 0 && line.length() == 0) {
			return null;
		}
		return line.toString().trim();
	}

	/**
	 * Shows a message and waits until Enter is pressed.
	 *
	 * @return true when Enter was pressed, false at the end of the input
	 */
	public static boolean pressEnterTo(InputStream in, String message, PrintStream out) {
		out.println(message);
		out.flush();
		try {
			return readLine(in) != null;
		} catch (IOException e) {
			Log.LOG.error(Log.format(e));
			return false;
		}
	}
}
