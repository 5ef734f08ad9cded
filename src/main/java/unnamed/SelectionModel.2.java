package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public class SelectionModel {
	private @TypeUseAnnotation EventType state = EventType.UNDEFINED;
	private @TypeUseMarker List<Item2> selectedNodes;
	private @TypeUseMarker List<Item2> rootNodes;
	private @TypeUseMarker Item2 anchor;
	private @TypeUseMarker Item2 lead;

	private @TypeUseMarker List<Item3> links;
	private @TypeUseMarker List<Item3> extraLinks;
	private @TypeUseMarker Set<Item2> nodeSet;
	private @TypeUseMarker Set<Item3> linkSet;

	public @TypeUseMarker Item2 getAnchor() {
		return anchor;
	}

	public @TypeUseMarker Item2 getLead() {
		return lead;
	}

	public void setSelectedNodes(@TypeUseMarker List<Item2> nodes) {
		this.selectedNodes = nodes;
	}

	public void setRootNodes(@TypeUseMarker List<Item2> nodes) {
		this.rootNodes = nodes;
	}

	public @TypeUseMarker List<Item2> getSelectedNodes() {
		return selectedNodes;
	}

	public @TypeUseMarker List<Item2> getRootNodes() {
		return rootNodes;
	}

	public void setNodeSet(@TypeUseMarker Set<Item2> nodes) {
		this.nodeSet = nodes;
	}

	public void setLinkSet(@TypeUseMarker Set<Item3> links) {
		this.linkSet = links;
	}

	public @TypeUseMarker Set<Item2> getNodeSet() {
		return nodeSet;
	}

	public void setLinks(@TypeUseMarker List<Item3> list) {
		this.links = list;
	}

	public void setExtraLinks(@TypeUseMarker List<Item3> extraLinks) {
		this.extraLinks = extraLinks;
	}

	public @TypeUseMarker List<Item3> getLinks() {
		return links;
	}

	public @TypeUseMarker List<Item3> getExtraLinks() {
		return extraLinks;
	}

	public @TypeUseMarker Set<Item3> getLinkSet() {
		return linkSet;
	}

	public @TypeUseAnnotation EventType getState() {
		return state;
	}

	public SelectionModel(@TypeUseAnnotation EventType state) {
		this.state = Objects.requireNonNull(state);
	}

	public void setAnchor(@TypeUseAnnotation Item2 anchor) {
		this.anchor = anchor;
	}

	public void setLead(@TypeUseAnnotation Item2 lead) {
		this.lead = lead;
	}
}
