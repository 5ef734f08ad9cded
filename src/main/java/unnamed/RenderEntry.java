package unnamed;

import org.jogamp.java3d.BranchGroup;

/**
 * What an octree tile shows in one view for one state: its points, their scene group, its
 * outline group, and how it was contained when they were built.
 */
public class RenderEntry {

	final SpatialTile tile;
	final GameHost host;
	final AppState state;
	PointCloudBuilder points;
	final PointGroup pointGroup;
	final BranchGroup tileGroup;
	private Containment containment;
	short refCount;

	public RenderEntry(SpatialTile tile, GameHost host, AppState state, PointCloudBuilder points,
			PointGroup pointGroup, BranchGroup tileGroup, Containment containment, short refCount) {
		this.tile = tile;
		this.host = host;
		this.state = state;
		this.points = points;
		this.pointGroup = pointGroup;
		this.tileGroup = tileGroup;
		this.containment = containment;
		this.refCount = refCount;
	}

	/** Whether the points must be built again for the new containment or reference count. */
	public boolean needsRefresh(Containment newContainment, short newRefCount) {
		return newContainment != containment || newRefCount != refCount;
	}

	public void setContainment(Containment containment) {
		this.containment = containment;
	}

	/** Adds the groups to the container. */
	public void attach(ShapeContainer container) {
		if (container != null) {
			container.attachChildren(pointGroup, tileGroup);
		}
	}

	/** Removes the groups from the container. */
	public void detach(ShapeContainer container) {
		if (container != null) {
			container.detachChildren(pointGroup, tileGroup);
		}
	}
}
