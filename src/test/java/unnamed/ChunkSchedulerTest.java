package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import geometry.Matrix4Double;
import geometry.MutablePoint3f;

class ChunkSchedulerTest {

	private static Sphere2 sphere(float x, float y) {
		Sphere2 s = new Sphere2(null, null);
		s.setCenter(new MutablePoint3f(x, y, 0), null, false);
		s.setRadius(1.0, false);
		s.initialize();
		return s;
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
