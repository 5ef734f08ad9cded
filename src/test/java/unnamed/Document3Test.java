package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Document3Test {

	@TempDir
	Path dir;

	@Test
	void projectFolderOpensWithTheFolderAsItsRoot() throws Exception {
		Path project = Files.createDirectories(dir.resolve("site"));
		Installation installation = Installation.openInstallation(project, true);
		assertEquals(project.toAbsolutePath(), installation.getRootDir());
		assertEquals(project.toAbsolutePath(), installation.getFolder(false));
		Document3 file = new Document3("plan", Files.writeString(project.resolve("plan.txt"), "x"), false);
		assertEquals(project.toAbsolutePath(), file.getRootDir());
	}

	@Test
	void loadReadsTheSourceAndEditsOfItsItemsReachTheListeners() throws Exception {
		Path source = Files.writeString(dir.resolve("plan.txt"), "first");
		Document3 document = new Document3("plan", source, false);
		List<Binding> events = new ArrayList<>();
		document.getChangeSupport().addListener(events::add);

		document.load(false, true, false, null, 0);
		assertTrue(document.isLoaded());
		assertEquals("first", document.getContent());
		assertEquals(ChangeType.STRUCTURE_MODIFIED, events.get(0).getConfig());

		document.setProperty("site", "north");
		document.setProperty("path", "${site}/scans/${unknown}");
		assertEquals("north/scans/${unknown}", document.getProperty("path"));
		assertTrue(document.isChanged());

		Item3 walls = document.getDataSet().addItem("walls", 0, "", null);
		WrappedItem wall = new WrappedItem();
		document.getDataSet().add(wall, walls);
		assertSame(walls, wall.getParent());
		wall.setName("wall 1", true);
		assertEquals(ChangeType.NAME_MODIFIED, events.get(events.size() - 1).getConfig());
		assertTrue(wall.isModified());
		wall.setLocked(true);
		assertFalse(wall.isEditable());
		wall.remove(true);
		assertNull(wall.getParent());
		assertEquals(ChangeType.ITEM_REMOVED, events.get(events.size() - 1).getConfig());

		Files.writeString(source, "second");
		document.reload();
		assertEquals("second", document.getContent());
		assertEquals(ChangeType.STRUCTURE_RESET, events.get(events.size() - 1).getConfig());

		assertEquals(1, document.getDataSet().getRoot().getChildCount());
		document.clear();
		assertEquals(0, document.getDataSet().getRoot().getChildCount());
	}

	/** Files noted for one folder by two document types are each found by their own type. */
	@Test
	void notedFileIsFoundByItsOwnType() {
		Path site = dir.resolve("site");
		Path meta = site.resolve("meta.xml"), plan = site.resolve("plan.txt");
		Document3.putValue(site, Installation.class, meta);
		Document3.putValue(site, Document3.class, plan);
		assertEquals(meta, Document3.resolveDocument(site, Installation.class, null));
		assertEquals(plan, Document3.resolveDocument(site, Document3.class, null));
	}
}
