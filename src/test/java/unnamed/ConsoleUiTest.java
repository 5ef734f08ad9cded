package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

	/**
	 * The console session as its user has it, in a process of its own without display: the project's path typed at
	 * its prompt opens it and the session completes; a typed command is answered; the end of the input quits.
	 */
	@Test
	void aTypedProjectOpensAndTheSessionAnswersUntilTheInputEnds(@TempDir Path home) throws Exception {
		Path project = Files.createDirectory(home.resolve("project"));
		Path log = home.resolve("console.log");
		Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + home, "-Djava.awt.headless=true", "-cp", MainLauncherTest.classPath(),
				ConsoleUiTest.class.getName()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		try (OutputStream keyboard = run.getOutputStream()) {
			keyboard.write((project + "\n").getBytes(StandardCharsets.UTF_8));
			keyboard.flush();
			awaitLine(log, "100 %");
			keyboard.write("survey-xyz\n".getBytes(StandardCharsets.UTF_8));
			keyboard.flush();
			awaitLine(log, "survey-xyz");
		}
		assertTrue(run.waitFor(30, TimeUnit.SECONDS), "the end of the input ends the session");
		String printed = Files.readString(log);
		assertTrue(!printed.contains("Exception"), printed);
		try (java.util.stream.Stream<Path> installed = Files.list(project)) {
			assertTrue(installed.findAny().isPresent(), "the typed project is opened: its install file is written");
		}
	}

	private static void awaitLine(Path log, String line) throws Exception {
		for (int i = 0; i < 600 && !Files.readAllLines(log).contains(line); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.readAllLines(log).contains(line), line + " printed: " + Files.readString(log));
	}

	/** The process of the test above: the console session started behind the gate as MainLauncher starts it. */
	public static void main(String[] args) throws Exception {
		ConsoleUi ctx = new ConsoleUi();
		ctx.initialize();
		PathResolver resolver = PathResolver.getInstance();
		ProfileRegistry registry = new ProfileRegistry(resolver.getVersion(), resolver.getProjectName());
		Document3 document = ctx.openDocument(new HashMap<>(), resolver, registry);
		ctx.runSession(resolver, document, new HashMap<>());
	}
}
