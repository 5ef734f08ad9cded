package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Snapshot of the current selection, passed to {@link SelectionListener}s.
 */
public class SelectionModel {

	// ----------------------------------------------------------------------
	// inner properties
	// ----------------------------------------------------------------------

	@TypeUseAnnotation
	private EventType state = EventType.UNDEFINED;

	/** The selected nodes. */
	@TypeUseMarker
	private List<Item2> selectedNodes;

	/** The root elements of the selected nodes. */
	@TypeUseMarker
	private List<Item2> rootNodes;

	/** The Start point of the selection. */
	@TypeUseMarker
	private Item2 anchor;

	/** The end point of the selection. */
	@TypeUseMarker
	private Item2 lead;

	/** The selected edges. */
	@TypeUseMarker
	private List<Item3> links;

	/** Additional edges. */
	@TypeUseMarker
	private List<Item3> extraLinks;

	/** The internal selected nodes. */
	@TypeUseMarker
	private Set<Item2> nodeSet;

	/** The internal selected edges. */
	@TypeUseMarker
	private Set<Item3> linkSet;

	// ----------------------------------------------------------------------
	// constructor
	// ----------------------------------------------------------------------

	/**
	 * Creates a <code>SelectionModel</code> instance.
	 * 
	 * @param state
	 *            an instance of {@code EventType}
	 */
	public SelectionModel(@TypeUseAnnotation EventType state) {
		// A null state is rejected at once, so getState never returns null.
		this.state = Objects.requireNonNull(state);
	}

	// ----------------------------------------------------------------------
	// accessing
	// ----------------------------------------------------------------------

	public void setAnchor(@TypeUseAnnotation Item2 anchor) {
		// The anchor and lead fields are independent; nothing here checks that they belong to the
		// selected nodes.
		this.anchor = anchor;
	}

	@TypeUseMarker
	public Item2 getAnchor() {
		return anchor;
	}

	public void setLead(@TypeUseAnnotation Item2 lead) {
		this.lead = lead;
	}

	@TypeUseMarker
	public Item2 getLead() {
		return lead;
	}

	/**
	 * Sets the list of selected nodes.
	 */
	public void setSelectedNodes(@TypeUseMarker List<Item2> selectedNodes) {
		// Stores the caller's list without copying it, so later changes to that list show through
		// this snapshot.
		this.selectedNodes = selectedNodes;
	}

	public void setRootNodes(@TypeUseMarker List<Item2> rootNodes) {
		this.rootNodes = rootNodes;
	}

	/**
	 * Returns the list of selected nodes.
	 */
	@TypeUseMarker
	public List<Item2> getSelectedNodes() {
		return selectedNodes;
	}

	/**
	 * Returns the root nodes.
	 */
	@TypeUseMarker
	public List<Item2> getRootNodes() {
		return rootNodes;
	}

	/**
	 * The sets and lists are set separately; nothing here keeps them in step with each other.
	 */
	public void setNodeSet(@TypeUseMarker Set<Item2> set) {
		this.nodeSet = set;
	}

	public void setLinkSet(@TypeUseMarker Set<Item3> set) {
		this.linkSet = set;
	}

	/** Returns the internal set of selected nodes. */
	@TypeUseMarker
	public Set<Item2> getNodeSet() {
		return nodeSet;
	}

	/**
	 * Stored as passed; the link lists may be null until they are set.
	 */
	public void setLinks(@TypeUseMarker List<Item3> links) {
		this.links = links;
	}

	public void setExtraLinks(@TypeUseMarker List<Item3> links) {
		this.extraLinks = links;
	}

	/**
	 * Returns the list of selected edges.
	 */
	@TypeUseMarker
	public List<Item3> getLinks() {
		return links;
	}

	@TypeUseMarker
	public List<Item3> getExtraLinks() {
		return extraLinks;
	}

	/** Returns the internal set of selected edges. */
	@TypeUseMarker
	public Set<Item3> getLinkSet() {
		return linkSet;
	}

	/** The selected items: the selected nodes. */
	@TypeUseMarker
	public List<Item2> getPrimaryItems() {
		return selectedNodes;
	}

	/** The items that left the selection: the root nodes of the change. */
	@TypeUseMarker
	public List<Item2> getSecondaryItems() {
		return rootNodes;
	}

	/** The selected groups: the selected edges. */
	@TypeUseMarker
	public List<Item3> getPrimaryGroups() {
		return links;
	}

	/** The groups that left the selection: the additional edges. */
	@TypeUseMarker
	public List<Item3> getSecondaryGroups() {
		return extraLinks;
	}

	/** Returns the {@link EventType} of this model. */
	@TypeUseAnnotation
	public EventType getState() {
		return state;
	}

}
