package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CadExchangePluginTest {

	@TempDir
	Path dir;

	@AfterEach
	void unregisterCadFormats() {
		for (ElementType2 handler : Storage.GROUP.getHandlers()) {
			if (handler instanceof CadExchangePlugin.CadLoader) {
				Storage.GROUP.unregister(handler);
			}
		}
	}

	/** The plug-in's main waits for a key and ends; as a plug-in it stays off while the CAD SDK refuses. */
	@Test
	void mainAndRegistrationStopAtTheSdk() throws Exception {
		InputStream in = System.in;
		try {
			System.setIn(new ByteArrayInputStream(new byte[] { '\n' }));
			CadExchangePlugin.main(new String[0]);
		} finally {
			System.setIn(in);
		}
		assertFalse(new CadExchangePlugin().initialize(new AppContext2(), null));
		assertFalse(CadExchangePlugin.initialized);
	}

	@Test
	void theCadFormatsRegisterButImportAndExportStopAtTheLicenceCheck() throws Exception {
		assertTrue(CadExchangePlugin.registerPlugins());
		assertTrue(Storage.GROUP.getHandlers().stream().anyMatch(h -> h instanceof StepLoader));
		assertTrue(Storage.GROUP.getHandlers().stream().anyMatch(h -> h instanceof DxfLoader));
		int handlers = Storage.GROUP.getHandlers().size();
		assertTrue(CadExchangePlugin.registerPlugins());
		assertEquals(handlers, Storage.GROUP.getHandlers().size(), "registering twice adds nothing");
		assertTrue(Storage.GROUP.listFilters(false, true).size() >= 9 + FileValidator.values().length, "each format offers a filter");

		assertFalse(ModelImporter.activateLicense());
		File model = Files.writeString(dir.resolve("part.stp"), "ISO-10303-21;\n").toFile();
		Document4 document = new Document4(new AppContext2(), model);
		assertNull(ModelImporter.importModel(document));
		File target = dir.resolve("out.stp").toFile();
		assertFalse(ModelImporter.exportModel(document, target));
		assertFalse(target.exists());
	}
}
