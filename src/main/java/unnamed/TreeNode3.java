package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Base class for an entity containing attributes and sub-nodes.
 */
public class TreeNode3 {

	private String name = "";

	@Deprecated
	private PropertyStore settings = new PropertyStore();

	private PropertyBag2 attributes = new PropertyBag2();
	// parent of this item
	protected TreeNode3 parent = null;

	// children of this item
	@TypeUseAnnotation
	private final List<TreeNode3> children = new ArrayList<>();

	public TreeNode3 getChild(int i) {
		if (children == null) {
			return null;
		}
		return children.get(i);
	}

	private String text = "";

	@TypeUseMarker
	private String value = null;

	protected List<Item2> extras;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setSettings(PropertyStore s) {
		settings = s;
	}

	public PropertyStore getSettings() {
		return settings;
	}

	public PropertyBag2 getAttributes() {
		return attributes;
	}

	public void setAttribute(String key, String val) {
		attributes.put(key, val);
	}

	public void addAttributes(PropertyBag2 bag) {
		if (bag == null) {
			return;
		}
		if (attributes == null) {
			attributes = new PropertyBag2();
		}
		attributes.putAll(bag);
	}

	@TypeUseAnnotation
	public List<TreeNode3> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return !CollectionUtil.isEmpty(getChildren());
	}

	public boolean hasSingleChild() {
		if (getChildren() != null && getChildren().size() == 1) {
			return true;
		}
		return false;
	}

	public TreeNode3 getParent() {
		return parent;
	}

	public boolean hasParent() {
		if (parent != null) {
			return true;
		}
		return false;
	}

	public TreeNode3 getRoot() {
		if (parent != null) {
			return parent.getRoot();
		}
		return this;
	}

	private void setParent(TreeNode3 parent) {
		this.parent = parent;
	}

	/**
	 * Removes this node from it's current parent, then adds to target as new
	 * sub-node.
	 */
	public void reparentTo(@TypeUseMarker TreeNode3 target) {
		if (getParent() != null) {
			getParent().removeChild(this); // removes
		}
		target.addChild(this);
	}

	public List<Item2> getExtras() {
		return extras;
	}

	public void setExtras(List<Item2> extras) {
		this.extras = extras;
	}

	private List<ChildItem> items = null;
	public static Pattern validPattern;

	private static final String[] strings;

	static {
		String[] ss = new String[20];
		int n = 0;
		String s = "";
		int length = "".length();
		char h = '\u0005';
		int i = -1;
		int key = 35;
		boolean last = false;
		if (s.isEmpty()) Arrays.fill(ss, ""); else while (true) {
			i++;
			char[] chars = s.substring(i, i + h).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 31;
					break;
				case 4:
					mask = 65;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 72;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			ss[n++] = new String(chars).intern();
			if ((i += h) < length) {
				h = s.charAt(i);
				continue;
			}
			if (last) {
				break;
			}
			// the remaining strings come from a second block with its own key
			s = "";
			length = "".length();
			h = '\u0004';
			i = -1;
			key = 10;
			last = true;
		}
		strings = ss;
		validPattern = Pattern.compile(strings[8]);
	}

	public List<ChildItem> getItems() {
		return items;
	}

	public void setItems(List<ChildItem> items) {
		this.items = items;
	}

	public void addChild(TreeNode3 item) {
		children.add(item);
		item.setParent(this); // child knows about parent
	}

	public void removeChildAt(int i) {
		removeChild(children.get(i));
	}

	public void removeAllChildren() {
		for (TreeNode3 child : new ArrayList<>(children)) {
			removeChild(child);
		}
	}

	public void removeChild(TreeNode3 item) {
		item.setParent(null);
		children.remove(item);
	}

	public TreeNode3 findByName(String name, boolean deep) {
		for (TreeNode3 treeNode : children) {
			if (treeNode.getName().equals(name)) {
				return treeNode;
			}
			if (!deep) {
				continue;
			}

			TreeNode3 found = treeNode.findByName(name, true);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public TreeNode3 findByTag(String tag, boolean deep) {
		for (TreeNode3 treeNode : children) {
			if (treeNode.getTag().equals(tag)) {
				return treeNode;
			}
			if (!deep) {
				continue;
			}

			TreeNode3 found = treeNode.findByTag(tag, true);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public List<TreeNode3> getAllChildren() {
		List<TreeNode3> list = new ArrayList<>();
		list.addAll(children);
		for (TreeNode3 child : children) {
			list.addAll(child.getAllChildren());
		}
		return list;
	}

	/**
	 * Visits all child nodes recursively, performing one action on each, and
	 * must pass a handle to the node itself.
	 */
	public void forEachNode(Consumer<TreeNode3> nodeConsumer) {
		children.forEach((TreeNode3 tn) -> tn.forEachNode(nodeConsumer));
		nodeConsumer.accept(this);
	}

	public String toPath(String name) {
		if (parent == null) {
			return getName();
		}
		return parent.toPath(name) + name + getName();
	}

	public String getPath() {
		return toPath("");
	}

	public String getFullPath() {
		return toPath("");
	}

	/**
	 * Produces an ordered string list of each ancestor item below the root
	 * along with self as last item.
	 */
	public List<String> getPathNames() {
		List<String> list = new ArrayList<>();
		TreeNode3 node = this;
		while (node.getParent() != null) {
			list.add(node.getName());
			node = node.getParent();
		}
		Collections.reverse(list);
		return list;
	}

	public void refresh(boolean deep) {
		String parentPath = null;
		String style = null;
		propagate(deep, parentPath, style);
	}

	/**
	 * Propagates the tag property stores.
	 *
	 * @param deep        whether to also propagate to all descendants, depth
	 *                    first
	 * @param parentPath  the path of the parent
	 * @param parentStyle the style of the parent
	 */
	private void propagate(boolean deep, String parentPath, String parentStyle) {
		if (settings == null) {
			setSettings(new PropertyStore());
		}

		parentPath =
				parentPath == null ? getPath().replaceAll("", "")
						: parentPath + getName().replace("", "");
		settings.put((Object) strings[15], (Object) parentPath);

		List<ChildItem> items = getItems();

		List<Item2> styles = settings.getListOf(strings[1], Item2.class);

		if (validPattern.matcher(name).matches()) {
			parentStyle = name;
		}
		settings.put((Object) strings[2], (Object) parentStyle);

		if (styles != null) {
			for (Item2 styleNode : styles) {
				styleNode.setAttribute(strings[17], (Object) parentPath, false);
				if (validPattern.matcher(styleNode.getName()).matches()) {
					styleNode.setAttribute(strings[11], (Object) styleNode.getName(), false);
				} else if (parentStyle != null) {
					styleNode.setAttribute(strings[11], (Object) parentStyle, false);
				}
			}
		}

		if (items != null) {
			for (ChildItem dataNode : items) {
				PropertyBag dpb = dataNode.getProperties();
				dpb.put(strings[17], (Object) parentPath);
				if (validPattern.matcher(dataNode.getName()).matches()) {
					dpb.put(strings[11], (Object) dataNode.getName());
				} else {
					if (parentStyle != null) {
						dpb.put(strings[11], (Object) parentStyle);
					}
				}
			}
		}

		if (deep) {
			String parentShapePath1 = parentPath + ""; // append
			for (TreeNode3 child : children) {
				child.propagate(true, parentShapePath1, parentStyle);
			}
		}
	}

	public List<ChildItem> getAllItems() {
		List<ChildItem> list = new ArrayList<>();

		List<ChildItem> items = getItems();
		if (items != null) {
			list.addAll(items);
		}
		for (TreeNode3 child : children) {
			list.addAll(child.getAllItems());
		}
		return list;
	}

	public boolean hasItems() {
		return getItems() != null && !getItems().isEmpty();
	}

	public List<TreeNode3> getSelfAndDescendants(boolean deep) {
		List<TreeNode3> list = new ArrayList<>();
		if (deep) {
			list.add(this);
		}
		for (TreeNode3 child : children) {
			list.addAll(child.getSelfAndDescendants(true));
		}
		return list;
	}

	/**
	 * Removes all children and descendants and stores their data items, along
	 * with this node's own, at this node.
	 */
	public void clear() {
		setItems(getAllItems());
		children.clear();
	}

	public void print() {
		System.out.println(strings[16] + attributes.getOrDefault(strings[5]) + strings[13]
				+ (getName() == null ? "" : getName()) + strings[7]
				+ (getChildren() == null ? 0 : getChildren().size()) + strings[14]
				+ attributes.keys().size() + strings[10] + attributesString());
		if (getChildren() == null) {
			return;
		}
		for (TreeNode3 child : getChildren()) {
			if (child == null) {
				Log.LOG.error(strings[3]);
			} else {
				child.print(); // recurse
			}
		}
	}

	public String attributesString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue() == null ? strings[18] : entry.getValue();
			sb.append(strings[19] + key + strings[4] + value);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		String name = getName(); // id
		int nc = children.size(); // num children
		return strings[6] + name + strings[12] + nc;
	}

	@TypeUseAnnotation
	public String getAttribute(String key) {
		return (attributes != null) ? attributes.getOrDefault(key) : "";
	}

	/**
	 * Gets the node 'tag'.
	 */
	public String getTag() {
		return getAttribute(strings[9]);
	}

	public String getId() {
		return getAttribute(strings[0]);
	}
}
