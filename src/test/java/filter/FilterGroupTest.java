package filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import geometry.MutablePoint3f;
import geometry.Point3;
import geometry.Ray3d;
import unnamed.AppState;
import unnamed.BoundingBox2;
import unnamed.Document3;
import unnamed.Point2;
import unnamed.PointRecord;
import unnamed.SetMode;
import unnamed.SolidRegionFilter;
import unnamed.Sphere2;
import unnamed.WrappedItem;

class FilterGroupTest {

	private static Point2 p(float x, float y, float z) {
		PointRecord point = new PointRecord();
		point.setPosition(x, y, z);
		return point;
	}

	private static Sphere2 sphere(Document3 doc, float x, double radius) {
		Sphere2 s = new Sphere2(null, doc);
		s.setCenter(new MutablePoint3f(x, 0, 0), null, false);
		s.setRadius(radius, false);
		s.initialize();
		return s;
	}

	private static BoundingBox2 box(double x, double half) {
		BoundingBox2 box = new BoundingBox2();
		box.include(x - half, -half, -half);
		box.include(x + half, half, half);
		return box;
	}

	@Test
	void isolatesAndExcludesTheUnionOrTheIntersection() {
		FilterGroup group = new FilterGroup();
		assertNull(group.getPredicate(), "no filter: every point passes");
		Sphere2 a = sphere(null, 3, 1), b = sphere(null, 4, 1), c = sphere(null, 3.5f, 0.2);
		assertTrue(group.addItem(a));
		assertTrue(group.addItem(b));
		Predicate<Point2> union = group.getPredicate();
		assertTrue(union.test(p(2.2f, 0, 0)) && union.test(p(4.8f, 0, 0)));
		assertFalse(union.test(p(0, 0, 0)));

		group.setOperator(SetMode.INTERSECTION);
		Predicate<Point2> both = group.getPredicate();
		assertFalse(both.test(p(2.2f, 0, 0)));
		assertTrue(both.test(p(3.5f, 0.5f, 0)));

		assertTrue(group.addItemWithMode(c, null, IsolationMode.EXCLUDE));
		assertEquals(2, group.countIsolated());
		assertEquals(1, group.countExcluded());
		Predicate<Point2> cut = group.getPredicate();
		assertFalse(cut.test(p(3.5f, 0, 0)), "the excluded sphere is cut out");
		assertTrue(cut.test(p(3.5f, 0.5f, 0)));

		// a tile is skipped whole when it lies outside the isolated spheres
		assertSame(FilterGroup.MATCH_NONE, group.getFilteredPredicate(null, box(-5, 0.5), null));

		assertTrue(group.applyRule((IsolationFilter) group.find(c), IsolationMode.NONE));
		assertTrue(group.getPredicate().test(p(3.5f, 0, 0)));
		group.reset();
		assertNull(group.getPredicate());
	}

	@Test
	void segmentsTheCloudAtAPlane() {
		FilterGroup group = new FilterGroup();
		assertTrue(group.addItem(new SolidRegionFilter(new Point3(1, 0, 0), new Ray3d(1, 0, 0)), null));
		Predicate<Point2> kept = group.getPredicate();
		assertTrue(kept.test(p(0.5f, 7, -3)));
		assertFalse(kept.test(p(1.5f, 0, 0)));
	}

	@Test
	void aFilterInModeNoneKeepsEveryPoint() {
		Predicate<Point2> kept = new IsolationFilter(sphere(null, 3, 1), null, IsolationMode.NONE).asPredicate();
		assertTrue(kept.test(p(3, 0, 0)) && kept.test(p(0, 0, 0)));
	}

	@Test
	void theMenuActionsKeepOneFilterPerItem() {
		FilterGroup group = AppState.getFilters();
		group.reset();
		try {
			Sphere2 s = sphere(new Document3("site", null, false), 3, 1);
			assertTrue(AppState.applyMode(s, IsolationMode.ISOLATE));
			assertEquals(1, group.getItems().size());
			WrappedItem wrapper = (WrappedItem) group.getItems().get(0).getHost();
			assertEquals(1, group.countIsolated());
			assertTrue(group.getPredicate().test(p(3.2f, 0.1f, 0)), "the isolated item's points are kept");
			assertFalse(group.getPredicate().test(p(0, 0, 0)));

			assertTrue(AppState.applyMode(wrapper, IsolationMode.EXCLUDE));
			assertEquals(1, group.getItems().size());
			assertEquals(1, group.countExcluded());
			assertTrue(group.isExcluded(wrapper));
			assertFalse(group.getPredicate().test(p(3.2f, 0.1f, 0)), "the excluded item's points are dropped");
			assertTrue(group.getPredicate().test(p(0, 0, 0)));

			AppState.applyMode(wrapper, IsolationMode.EXCLUDE);
			assertNull(group.getPredicate(), "excluding again lifts the filter");
		} finally {
			group.reset();
		}
	}
}
