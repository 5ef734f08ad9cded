package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import geometry.MutablePoint3f;

class DataSetTest {

	@Test
	void copyOfASolidHasItsShapeAndPlace() {
		Document3 document = new Document3("plan", null, false);
		Sphere2 sphere = new Sphere2(null, document);
		sphere.setCenter(new MutablePoint3f(3, 0, 0), null, false);
		sphere.setRadius(1.0, false);
		sphere.initialize();
		Item2 copy = DataSet.copyItem(sphere, "copy");
		assertInstanceOf(Sphere2.class, copy);
		assertEquals("copy", copy.getName());
		assertTrue(copy.contains(3.2, 0.1, 0));
		assertFalse(copy.contains(0, 0, 0));
	}

	@Test
	void importGroupsHaveANodeOfTheDocument() {
		Document3 document = new Document3("plan", null, false);
		DataSet data = document.getDataSet();
		Item3 imported = data.getRootItem(ChangeSource.ImportedFiles);
		assertSame(imported, data.getRootItem(ChangeSource.ImportedFiles));
		assertSame(document, imported.getNode().getDocument());
		assertSame(document, data.getDefaultModel().getNode().getDocument());
	}
}
