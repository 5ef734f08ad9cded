package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FrontierSearchTest {

	@Test
	void anOutlineAfterTheSearchRanOutFindsTheCellsAgain() {
		// three points in a row of touching cells
		List<Point2> points = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			MutableStyle p = new MutableStyle();
			p.setPosition(i + 0.5f, 0.5f, 0.5f);
			points.add(p);
		}
		RegionGraph graph = new RegionGraph(ListCell.TYPE_LIST, 1.0, points, null);
		graph.build();
		FrontierSearch search = new FrontierSearch(graph, graph.cellAt(0.5, 0.5, 0.5));
		List<Point2> first = search.collectOutlines(1000, 1000);
		assertTrue(search.isExhausted());
		assertEquals(3, first.size());
		assertEquals(first, search.collectOutlines(1000, 1000));
	}
}
