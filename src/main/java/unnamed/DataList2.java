package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The octree tiles collected by a visibility pass.
 */
public class DataList2 {

	private final List<SpatialTile> nodes = new ArrayList<>();

	public List<SpatialTile> getNodes() {
		return nodes;
	}
}
