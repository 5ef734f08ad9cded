package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's start, run as its users start it, in a home folder of its own. */
class MainLauncherTest {

	@Test
	void startWithoutLicenceEndsAtTheGateWithItsLockReleased(@TempDir Path home) throws Exception {
		// a home the program ran in before (its settings folder is there): no language dialog
		Path cache = home.resolve(AppConfig.Folder.STORAGE.name().toLowerCase());
		Files.createDirectories(home.resolve(AppConfig.Folder.SETTINGS.name().toLowerCase()));
		assertEquals(ExitCode.LICENCE_REJECTED.getCode(), start(home, false));
		// the lock of the run (named after its process, in the cache folder) is gone
		String lockEnd = MainLauncher.extensionProvider.getDottedExtension();
		assertArrayEquals(new File[0], cache.toFile().listFiles((dir, name) -> name.endsWith(lockEnd)));
	}

	/** A start without display (HeadlessContext), in a new home: no theme, no language dialog, up to the gate. */
	@Test
	void headlessStartReachesTheGate(@TempDir Path home) throws Exception {
		assertEquals(ExitCode.LICENCE_REJECTED.getCode(), start(home, true));
	}

	/** The exit code of MainLauncher started in {@code home}, with or without display. */
	private static int start(Path home, boolean headless) throws Exception {
		Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + home, "-Djava.awt.headless=" + headless,
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", classPath(), MainLauncher.class.getName())
				.redirectErrorStream(true).redirectOutput(home.resolve("start.log").toFile()).start();
		assertTrue(start.waitFor(60, TimeUnit.SECONDS), "the start ends");
		String log = Files.readString(home.resolve("start.log"));
		assertFalse(log.contains("HeadlessException"), log);
		return start.exitValue();
	}

	/** Closing the main window ends the program: the session runs in a process of its own, which only an exit ends. */
	@Test
	void closingTheMainWindowEndsTheProgram(@TempDir Path home) throws Exception {
		Path project = Files.createDirectory(home.resolve("project"));
		Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + home, "-Djdk.gtk.version=3", "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", classPath(), MainLauncherTest.class.getName(), project.toString())
				.redirectErrorStream(true).redirectOutput(home.resolve("run.log").toFile()).start();
		boolean ended = run.waitFor(90, TimeUnit.SECONDS);
		run.destroyForcibly();
		assertTrue(ended, "the program ends");
		assertEquals(0, run.exitValue(), Files.readString(home.resolve("run.log")));
	}

	/** The process of the test above: the session started behind the gate, its main window closed as its close button closes it. */
	public static void main(String[] args) throws Exception {
		SessionFixture.startSession(Path.of(args[0]));
		ApplicationFrame frame = ApplicationFrame.getInstance();
		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		Thread.currentThread().join(); // the program goes on until something ends it
	}

	/** The first start in a new home asks for the language (DialogHostB), then goes on to the gate. */
	@Test
	void aNewHomeShowsTheLanguageDialog(@TempDir Path home) throws Exception {
		String userHome = System.getProperty("user.home");
		Locale locale = Locale.getDefault();
		Preferences settings = Preferences.userNodeForPackage(AppConfig.class);
		String language = settings.get("language", null);
		settings.remove("language");
		System.setProperty("user.home", home.toString());
		try {
			new PathResolver(); // the configuration of the run, in the new home
			CompletableFuture<ExitCode> run = CompletableFuture
					.supplyAsync(() -> new MainLauncher().transform(new AppContext2(), new String[0]));
			DialogHostB shown = SessionFixture.await(DialogHostB.class); // the language dialog
			SwingUtilities.invokeAndWait(shown::dispose); // closed without a choice
			assertEquals(ExitCode.LICENCE_REJECTED, run.get(60, TimeUnit.SECONDS));
		} finally {
			System.setProperty("user.home", userHome);
			new PathResolver();
			Locale.setDefault(locale);
			Messages2.setLocale(locale);
			// the start's theme decorates later windows: the other tests' windows stay plain
			javax.swing.JFrame.setDefaultLookAndFeelDecorated(false);
			javax.swing.JDialog.setDefaultLookAndFeelDecorated(false);
			if (language != null) {
				settings.put("language", language);
			}
		}
	}

	/** The class path of this test run (a launcher may hold it in a class loader of its own). */
	static String classPath() {
		StringBuilder path = new StringBuilder(System.getProperty("java.class.path"));
		if (Thread.currentThread().getContextClassLoader() instanceof URLClassLoader loader) {
			for (URL url : loader.getURLs()) {
				path.append(File.pathSeparator).append(url.getPath());
			}
		}
		return path.toString();
	}

	@Test
	void staleLocksAreCleaned(@TempDir Path cache) throws Exception {
		assertFalse(MainLauncher.cleanStaleFiles(cache), "nothing stale");
		assertFalse(MainLauncher.cleanStaleFiles(cache.resolve("missing")));
		Path stale = Files.createDirectory(cache.resolve("4000000" + MainLauncher.extensionProvider.getDottedExtension()));
		assertTrue(MainLauncher.cleanStaleFiles(cache));
		assertFalse(Files.exists(stale));
	}

	/** The second gate: what the licence's features allow for the project of the session. */
	@Test
	void projectPermissionsFollowTheLicenceFeatures(@TempDir Path folder) throws Exception {
		Method check = MainLauncher.class.getDeclaredMethod("checkLicenceFeatures", AppContext.class, PathResolver.class,
				Environment.class, Installation.class);
		check.setAccessible(true);
		PathResolver paths = new PathResolver(folder);
		Environment refused = new Environment(paths, ProductType.MYSURVEYAPPLICATION);
		Installation project = new Installation("", folder);
		HeadlessContext ctx = new HeadlessContext();
		MainLauncher granted = new MainLauncher() {
			@Override
			protected boolean isLicenceValid(Environment local, Installation installation, PathResolver resolver) {
				return true;
			}
		};
		try {
			FeatureManager.applyLicence(DisplayMode.STANDARD);
			assertEquals(ExitCode.LICENCE_REJECTED, check.invoke(new MainLauncher(), ctx, paths, refused, project));
			assertEquals(ExitCode.SUCCESS, check.invoke(granted, ctx, paths, refused, project));
			ctx.setLocked(true);
			assertEquals(ExitCode.LICENCE_REJECTED, check.invoke(granted, ctx, paths, refused, project), "locked needs MSCREATOR");
			FeatureManager.applyLicence(DisplayMode.MANAGER);
			assertEquals(ExitCode.SUCCESS, check.invoke(granted, ctx, paths, refused, project));
			Feature.SMART_ONLY.setEnabled(true);
			assertEquals(ExitCode.LICENCE_REJECTED, check.invoke(granted, ctx, paths, refused, project));
		} finally {
			FeatureManager.applyLicence(DisplayMode.UNDEFINED);
		}
	}
}
