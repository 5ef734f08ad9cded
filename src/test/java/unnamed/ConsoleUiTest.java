package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The console session behind the gate: commands typed while its task runs. */
class ConsoleUiTest {

	@Test
	void typedCommandsAreAnsweredOnTheConsole() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PipedOutputStream keyboard = new PipedOutputStream();
		System.setIn(new PipedInputStream(keyboard));
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		ConsoleUi console = new ConsoleUi();
		try {
			console.begin(ProgressTask.create());
			// the build id command, then a command the console does not know
			keyboard.write("\nsurvey-xyz\n".getBytes(StandardCharsets.UTF_8));
			keyboard.flush();
			List<String> lines = List.of();
			for (int i = 0; i < 40 && !lines.contains("survey-xyz"); i++) {
				Thread.sleep(50);
				lines = Arrays.asList(printed.toString(StandardCharsets.UTF_8).split("\\R"));
			}
			assertTrue(lines.contains("survey-xyz"), "unknown command echoed: " + lines);
			assertTrue(lines.contains(String.valueOf(BuildInfo.getDescription())), "build id printed: " + lines);
		} finally {
			console.stop();
			System.setIn(in);
			System.setOut(out);
		}
	}

	/** The end of the input ends the console session as its quit command does (busy: it asks, and reading stops). */
	@Test
	void theEndOfTheInputEndsTheSessionsReading() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		PipedOutputStream keyboard = new PipedOutputStream();
		System.setIn(new PipedInputStream(keyboard));
		System.setOut(new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
		ConsoleUi console = new ConsoleUi();
		console.setBusy(true); // a task runs: quitting asks first, and the program goes on
		try {
			console.begin(ProgressTask.create());
			keyboard.close();
			Thread.sleep(500);
			assertTrue(thrown.isEmpty(), thrown.toString());
		} finally {
			console.stop();
			Thread.setDefaultUncaughtExceptionHandler(handler);
			System.setIn(in);
			System.setOut(out);
		}
	}
}
