package unnamed;

/**
 * An attribute placed on a campaign item, as it is shown in the trees of the site structure.
 */
public class NodeWrapper implements MenuProvider, NavigableNode, AxisSpec {

	private final Attribute attribute;
	private final CampaignItem parent;

	public NodeWrapper(Attribute attribute, CampaignItem parent) {
		this.attribute = attribute;
		this.parent = parent;
	}

	/** The attribute shown. */
	public Attribute getMainObject() {
		return attribute;
	}

	/** The attribute whose point is the origin of the wrapper. */
	public Attribute getOrigin() {
		return attribute;
	}

	/** The campaign item the attribute is placed on. */
	public CampaignItem getParent() {
		return parent;
	}

	/** The information of the campaign item's document. */
	public InfoList getTree() {
		return parent == null ? null : parent.getTree();
	}

	/** The item's projector of the attribute's points: the attribute itself. */
	public Attribute getProjector() {
		return attribute;
	}

	/** The name of the attribute, with the item's label before it when {@code withParent} is set. */
	public String describe(boolean withParent) {
		String name = attribute == null ? "" : attribute.getName();
		if (withParent && parent != null) {
			return parent.getLabel() + " " + name;
		}
		return name;
	}

	/** The wrapper shows no properties of its own. */
	@Override
	public java.util.stream.Stream<PropertyKey3> keys() {
		return java.util.stream.Stream.empty();
	}

	@Override
	public String getTitle() {
		return describe(true);
	}

	@Override
	public String toString() {
		return describe(false);
	}
}
