package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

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

	/** An item inserted before an item of a sub-group leaves that item in its sub-group. */
	@Test
	void insertBeforeAnItemOfASubGroupKeepsThatItemInItsGroup() {
		DataSet data = new Document3("plan", null, false).getDataSet();
		ItemNode<Item3> walls = data.addNode("walls", null);
		ItemNode<Item3> north = data.addNode("north", walls);
		WrappedItem door = new WrappedItem(), window = new WrappedItem(), added = new WrappedItem();
		data.add(door, walls.getItem());
		data.add(window, north.getItem());

		assertTrue(data.insertItem(added, walls, null, false, 1, null));
		assertSame(north.getItem(), window.getParent());
		assertEquals(List.of(door, added), walls.getItem().getChildren());
		assertEquals(List.of(window), north.getItem().getChildren());
	}

	/** A group dropped on one of its own sub-groups in the tree stays where it is; no cycle forms. */
	@Test
	void groupDroppedOnItsSubGroupStaysInPlace() {
		DataSet data = new Document3("plan", null, false).getDataSet();
		ItemNode<Item3> walls = data.addNode("walls", null);
		ItemNode<Item3> north = data.addNode("north", walls);
		Item3 parent = walls.getItem().getParent();
		ItemNode<?> parentNode = walls.getParent();

		// as ProjectTreeTable moves a dragged node within its root
		north.getContainer().moveNode(walls, north, false);
		assertSame(parent, walls.getItem().getParent());
		assertSame(parentNode, walls.getParent());
		assertEquals(0, north.getItem().getChildCount());
		assertTrue(north.getChildren().isEmpty());
	}
}
