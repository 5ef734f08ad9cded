package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Installing and listing plug-ins. */
class PluginManagerTest {

	/** A plug-in on the class path: it offers one menu entry once initialized. */
	public static class SamplePlugin implements Plugin {
		static final MenuEntry ENTRY = (MenuEntry) Proxy.newProxyInstance(MenuEntry.class.getClassLoader(),
				new Class<?>[] { MenuEntry.class }, (proxy, method, args) -> null);
		private boolean initialized;

		public boolean accepts(File file) {
			return false;
		}

		public boolean initialize(AppContext context, PluginManager manager) {
			initialized = true;
			return true;
		}

		public boolean isInitialized() {
			return initialized;
		}

		public void collect(Object selectedObject, List<MenuEntry> actions) {
			actions.add(ENTRY);
		}

		public Version4 getInputOptions() {
			return new Version4(1, 0);
		}

		public Version4 getOutputOptions() {
			return new Version4(1, 0);
		}

		public void setClassLoader(ClassLoader classLoader) {
		}
	}

	@Test
	void aLoadedPluginIsInitializedAndListsItsMenuEntries() {
		PluginManager manager = PluginManager.create(null);
		assertTrue(manager.collect(null).isEmpty());

		assertTrue(manager.loadAndCheck(SamplePlugin.class.getName()), "registered and enabled");
		assertTrue(manager.loadAndCheck(SamplePlugin.class.getName()), "asked again: already registered");
		List<MenuEntry> entries = manager.collect("selection");
		assertEquals(1, entries.size());
		assertSame(SamplePlugin.ENTRY, entries.get(0));
	}

	@Test
	void whatIsNoPluginIsNotInstalled(@TempDir Path dir) throws Exception {
		PluginManager manager = PluginManager.create(null);
		assertTrue(!manager.loadAndCheck("no.such.PluginClass"));
		Path notAJar = Files.writeString(dir.resolve("plugin.jar"), "not a jar");
		assertNull(manager.installPlugin(notAJar.toFile()));
		manager.scanPath(dir.resolve("missing").toFile());
		assertTrue(manager.collect(null).isEmpty());
	}
}
