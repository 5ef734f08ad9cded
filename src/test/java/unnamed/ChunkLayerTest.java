package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Double;

class ChunkLayerTest {

	private static Sphere2 sphere(float x, float y) {
		Sphere2 s = new Sphere2(null, null);
		s.setCenter(new MutablePoint3f(x, y, 0), null, false);
		s.setRadius(1.0, false);
		s.initialize();
		return s;
	}

	/** A scene's layer, made without bounds, takes its items one by one and gives those along a ray (as TileRenderer casts them). */
	@Test
	void findsTheItemsAlongARay() {
		ChunkLayer layer = new ChunkLayer((BoundingBox2) null, ChunkLayer.unitScale, null);
		Sphere2 east = sphere(5, 0), west = sphere(-5, 0), north = sphere(0, 30);
		east.addTo(layer);
		west.addTo(layer);
		north.addTo(layer);
		MutablePoint3d eye = new MutablePoint3d(0, 0, 0);

		// the chunks along the ray give their items, which the caller then intersects one by one
		assertTrue(layer.query(eye, new Vector3Double(0, 1, 0), null).contains(north), "an item outside the first bounds is held");
		assertEquals(3, layer.query(eye, new Vector3Double(1, 0, 0), null).size());
		assertEquals(List.of(east), layer.query(eye, new Vector3Double(1, 0, 0), c -> c == east));
		assertTrue(layer.query(new MutablePoint3d(0, 0, 50), new Vector3Double(0, 0, 1), null).isEmpty(),
				"a ray that misses the chunks finds nothing");
	}

	/** A layer made from a list holds every item after a null entry; one made from an empty list takes items in bulk. */
	@Test
	void buildsOverAllItemsOfAList() {
		Sphere2 east = sphere(5, 0), west = sphere(-5, 0);
		List<Candidate> items = new ArrayList<>();
		items.add(null);
		items.add(east);
		items.add(west);
		ChunkLayer layer = new ChunkLayer(items, ChunkLayer.unitScale, null);
		MutablePoint3d eye = new MutablePoint3d(0, 0, 0);
		assertEquals(2, layer.query(eye, new Vector3Double(1, 0, 0), null).size());

		ChunkLayer empty = new ChunkLayer(new ArrayList<>(), ChunkLayer.unitScale, null);
		empty.insertItems(List.of(east, west));
		assertEquals(2, empty.query(eye, new Vector3Double(1, 0, 0), null).size());
	}

	/** Items are chosen until their weight passes the capacity, each weight counted once: the first of two items of the capacity's weight does not pass it, so the second is chosen too. */
	@Test
	void choosesItemsUntilTheirWeightPassesTheCapacity() {
		ChunkLayer layer = new ChunkLayer((BoundingBox2) null, ChunkLayer.unitScale, null);
		Sphere2 east = sphere(5, 0), west = sphere(-5, 0);
		east.addTo(layer);
		west.addTo(layer);
		Viewport viewport = new Viewport(null, 0.1, 100.0, 100, 100, new Matrix4Double(), 1.0);

		ChunkScheduler scheduler = new ChunkScheduler(layer, viewport, List.of(east, west), null, false, east.getWeight());
		int chosen = (scheduler.isChosen(east) ? 1 : 0) + (scheduler.isChosen(west) ? 1 : 0);
		assertEquals(2, chosen);
	}
}
