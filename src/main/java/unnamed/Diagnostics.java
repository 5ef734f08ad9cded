package unnamed;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractOutputStreamAppender;

/**
 * Diagnostic output of the program: the console and the log file.
 */
public final class Diagnostics {

	private Diagnostics() {
	}

	/** Writes out what the console streams and the log appenders still buffer. */
	public static void flush() {
		System.out.flush();
		System.err.flush();
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		for (Appender appender : context.getConfiguration().getAppenders().values()) {
			if (appender instanceof AbstractOutputStreamAppender<?> stream) {
				stream.getManager().flush();
			}
		}
	}
}
