/*
 * Models a named, labelled node in a NodeTree3 with a parent link, a lazily created child list and
 * free attributes; it finds its descriptor through the owning tree. Searches walk the subtree
 * depth-first. createMenu converts the subtree recursively into SceneNode entries, logging and
 * skipping any child that throws.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TreeNode7 implements MenuProvider
{
	/**
	 * Two strings built once at class load: getKind returns the second, and the first is logged
	 * when a child menu fails.
	 */
	private final static String[] labels;

	// decodes the packed string table at class load
	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\'';
		int offset = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else outer: while (true)
		{
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int charCount = chars.length;
			int index = 0;
			int limit = charCount;
			char[] buffer = chars;
			int seed = 18;
			int state;
			if (charCount <= 1)
				state = 0;
			else
				state = 1;
			while (true)
			{
				if (state == 0)
				{
					int key = seed;
					char[] target = buffer;
					int position = index;
					while (true)
					{
						char[] output = target;
						int outputIndex = position;
						int currentKey = key;
						char ch = target[position];
						int mask;
						switch (index % 7)
						{
							case 0:
								mask = 102;
								break;
							case 1:
								mask = 17;
								break;
							case 2:
								mask = 88;
								break;
							case 3:
								mask = 50;
								break;
							case 4:
								mask = 21;
								break;
							case 5:
								mask = 15;
								break;
							default:
								mask = 3;
								break;
						}
						output[outputIndex] = (char) (ch ^ (currentKey ^ mask));
						index++;
						if (seed != 0)
							break;
						key = seed;
						target = buffer;
						position = seed;
					}
					state = 1;
					continue;
				}
				int remaining = limit;
				char[] current = buffer;
				int currentSeed = seed;
				limit = remaining;
				if (remaining <= index)
				{
					String value = new String(buffer).intern();
					int currentLimit = limit;
					decoded[count++] = value;
					if ((offset += chunkLength) < dataLength)
					{
						chunkLength = data.charAt(offset);
						break;
					}
					labels = decoded;
					break outer;
				}
				state = 0;
			}
		}
	}

	private PropertyBag attributes = new PropertyBag();
	public PropertyBag getAttributes()
	{
		return this.attributes;
	}
	public Object getAttribute(String name)
	{
		return this.attributes.getObject(name);
	}

	public String getStringAttribute(String name)
	{
		return this.attributes.get(name);
	}

	public void setAttribute(String name, Object value)
	{
		this.attributes.put(name, value);
	}
	
	private NodeTree3 owner;
	public NodeTree3 getOwner()
	{
		return this.owner;
	}
	
	public NodeDescriptor getDescriptor()
	{
		return this.getOwner().findDescriptor(this.name);
	}

	/**
	 * Returns null when the owner has no descriptor for this node's name; otherwise passes the key
	 * and descriptor to DescriptorLookup.
	 */
	public Object lookup(String key)
	{
		NodeDescriptor ndm = this.getDescriptor();
		if(ndm == null)
			return null;
		return DescriptorLookup.find(key, ndm);
	}

	public String getKind()
	{
		return labels[1];
	}

	private String name;
	public String getName()
	{
		return this.name;
	}
	
	private String label;
	public String getLabel()
	{
		return this.label;
	}

	private String parentName;
	public String getParentName()
	{
		return this.parentName;
	}
	
	private TreeNode7 parent;
	

	public TreeNode7 getParent()
	{
		return parent;
	}
	
	private List<TreeNode7> children = null;
	public List<TreeNode7> getChildren()
	{
		return this.children;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public void setLabel(String value)
	{
		this.label = value;
	}

	public void setParentName(String value)
	{
		this.parentName = value;
	}

	/**
	 * Keeps parentName in step with the parent link. A parent's name is copied, and a null parent
	 * sets parentName to the empty string rather than to null.
	 */
	public void setParent(TreeNode7 value)
	{
		this.parent = value;
		if(this.parent != null)
		{
			this.parentName = this.parent.name;
			return;
		}

		this.parentName = "";
	}
	
	/**
	 * A node with no child list, or with an empty one, counts as a leaf.
	 */
	public boolean isLeaf()
	{
		if(this.children == null)
			return true;
		if(this.children.size() > 0)
			return false;
		return true;
	}

	public TreeNode7(NodeTree3 owner)
	{
		this.parent = null;
		this.owner = owner;
	}
	
	/**
	 * Creates the child list on first use and sets the child's parent, which also overwrites its
	 * parent name; the child is not removed from any former parent's list.
	 */
	public void addChild(TreeNode7 child)
	{
		if(this.children == null)
			this.children = new ArrayList<>();
		this.children.add(child);
		child.setParent(this);
	}

	/**
	 * Builds a pre-order list in which each child comes before its own descendants. Example: child
	 * A with grandchild B, followed by child C, yields A, B, C.
	 */
	public ArrayList<TreeNode7> getDescendants()
	{
		ArrayList<TreeNode7> retValue = new ArrayList<>();
		if(this.children == null)
			return retValue;

		for(TreeNode7 child : this.children)
		{
			retValue.add(child);
			ArrayList<TreeNode7> subChildren = child.getDescendants();
			if(subChildren.size() > 0)
				for(TreeNode7 desc : subChildren)
					retValue.add(desc);
		}
		
		return retValue;
	}

	/**
	 * A node without a name never matches; a null query matches only a node whose name is the
	 * empty string.
	 */
	public boolean hasName(String name)
	{
		if(this.name == null)
			return false;
		if(name == null)
		{
			if(this.name.equals(""))
				return true;
			return false;
		}
		else
		{
			if(this.name.equals(name))
				return true;
			return false;
		}
	}
	
	/**
	 * Tests each child before its subtree and returns the first match, so an earlier sibling
	 * branch wins over later ones.
	 */
	public TreeNode7 findDescendant(String name)
	{
		if(this.children == null)
			return null;
		if(this.children.size() == 0)
			return null;

		for(TreeNode7 child : this.children)
		{
			if(child.hasName(name))
				return child;
			TreeNode7 descendant = child.findDescendant(name);
			if(descendant != null)
				return descendant;
		}
		return null;
	}

	/**
	 * Wraps this node in a TransferableNode entry and recurses into the children with realize
	 * false, so countNodes runs only once, at the top-level call.
	 */
	@Override
	public SceneNode createMenu(boolean realize)
	{
		SceneNode retValue = new SceneNode();
		TransferableNode transferObject = new TransferableNode(this);
		retValue.setEntry(transferObject);
		if(this.children != null)
		{
			for(MenuProvider et : this.children)
			{
				try 
				{
					retValue.addChild(et.createMenu(false));
				} 
				catch (Exception e) 
				{
					// A failing child is logged and left out, and its remaining siblings are still
					// added.
					Log.LOG.error(labels[0]);
					Log.LOG.error(Log.describe(e));
				}
			}
		}
		if(realize)
			retValue.countNodes();
		return retValue;
	}

	/**
	 * Accepts any TreeNode7 instance; null and other providers are refused.
	 */
	@Override
	public boolean accepts(MenuProvider et)
	{
		if(et instanceof TreeNode7)
			return true;
		return false;
	}
}
