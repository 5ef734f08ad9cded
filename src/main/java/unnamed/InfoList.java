package unnamed;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import geometry.MutablePoint3f;
import geometry.Vector3Double;

import filter.Workspace;

/**
 * The information of a document's site structure: its campaign items (levels, key plans, scan
 * pages) under one root item, the attributes placed in the site, the item the user works on and
 * the display context of its coordinates.
 *
 * @param <K> the type of the keys of the entries
 * @param <V> the type of the values of the entries
 */
public class InfoList<K, V> extends Finder {

	private final CampaignItem rootNode;
	private final Set<Attribute> attributes = new LinkedHashSet<>();
	private final Context3 context;
	private NavigableNode selected;
	private Workspace workspace;
	private boolean displayOption;

	public InfoList(Document3 document) {
		super(document);
		this.rootNode = new CampaignItem(this, document == null ? "" : document.getEffectiveName(), null);
		this.context = new Context3(document);
	}

	// ------------------------------------------------------------------ conversions

	/** The point as text: its three coordinates. */
	public static String format(MutablePoint3f p) {
		if (p == null) {
			return "";
		}
		return String.format(Locale.ROOT, "%.3f %.3f %.3f", p.x, p.y, p.z);
	}

	/** Angles (radians) as they are shown (degrees). */
	public static Vector3Double toDisplay(Vector3Double angles) {
		return new Vector3Double(Math.toDegrees(angles.x), Math.toDegrees(angles.y), Math.toDegrees(angles.z));
	}

	/** Angles as they are shown (degrees) in radians. */
	public static Vector3Double fromDisplay(Vector3Double angles) {
		return new Vector3Double(Math.toRadians(angles.x), Math.toRadians(angles.y), Math.toRadians(angles.z));
	}

	// ------------------------------------------------------------------ items

	/** The root of the campaign items. */
	public CampaignItem getRootNode() {
		return rootNode;
	}

	/** The campaign items, for a visitor. */
	public CampaignItem getItems() {
		return rootNode;
	}

	/** The campaign items, for a visitor; null while there are none. */
	public CampaignItem getDefinitions() {
		return rootNode.getCount() == 0 ? null : rootNode;
	}

	/** The campaign item named {@code name}; null when there is none. */
	public CampaignItem findItem(String name) {
		return rootNode.findItem(name);
	}

	/** Same as {@link #findItem(String)}. */
	public CampaignItem lookup(String name) {
		return findItem(name);
	}

	@Override
	public CampaignItem getCurrent() {
		CampaignItem current = super.getCurrent();
		return current != null ? current : rootNode;
	}

	/** The campaign item the user works on (the scene). */
	public CampaignItem getSelectedScene() {
		return selected instanceof CampaignItem item ? item : getCurrent();
	}

	/** Makes {@code node} the current node of the structure. */
	public void select(Object node) {
		if (node instanceof NavigableNode navigable) {
			selected = navigable;
			if (navigable instanceof CampaignItem item) {
				setCurrent(item);
			}
		}
	}

	public NavigableNode getSelected() {
		return selected;
	}

	// ------------------------------------------------------------------ attributes

	public Set<Attribute> getAttributes() {
		return attributes;
	}

	public void addAttribute(Attribute attribute) {
		if (attribute != null) {
			attributes.add(attribute);
		}
	}

	/** The attribute whose id is {@code id}; null when there is none. */
	public Attribute get(int id) {
		for (Attribute attribute : attributes) {
			if (attribute.getKey() == id) {
				return attribute;
			}
		}
		return null;
	}

	/** Same as {@link #get(int)}. */
	public Attribute lookup(int id) {
		return get(id);
	}

	/**
	 * The attributes whose file or content is {@code content} (a path, the object they were made
	 * from), found together.
	 */
	public AttributeGroup find(Object content) {
		AttributeGroup group = new AttributeGroup();
		if (content == null) {
			return group;
		}
		for (Attribute attribute : attributes) {
			if (content.equals(attribute.getPath()) || content.equals(attribute.getContent())) {
				group.add(attribute);
			}
		}
		return group;
	}

	/** The attribute named {@code name} of the type {@code type} (any type when it is empty). */
	public Attribute lookup(String name, String type) {
		for (Attribute attribute : attributes) {
			if (name != null && name.equals(attribute.getName())
					&& (type == null || type.isEmpty() || type.equals(attribute.getTypeName()))) {
				return attribute;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ context

	/**
	 * The group the document's new styled items (traced contours ...) go to: its active group, made
	 * when {@code create} is set and there is none; null without a document.
	 */
	public Item3 getStyle(boolean create) {
		Document3 document = context.getDocument();
		return document == null ? null : document.getActiveLayer(create);
	}

	public Context3 getContext() {
		return context;
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public void setWorkspace(Workspace workspace) {
		this.workspace = workspace;
	}

	/** Whether the information is shown with the display option (the coordinates of the display context). */
	public boolean getDisplayOption() {
		return displayOption;
	}

	public void setDisplayOption(boolean displayOption) {
		this.displayOption = displayOption;
	}
}
