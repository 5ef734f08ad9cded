/*
 * Holds a tree of TreeNode7 objects under a root, a node descriptor list, attributes and
 * NodeListener3 subscribers. setDescriptors rebuilds the tree from the descriptors, findNode
 * searches it by name, and export turns it into a SceneNode menu.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class NodeTree3
{
	private PropertyBag attributes = new PropertyBag();
	public PropertyBag getAttributes()
	{
		return this.attributes;
	}

	private ArrayList<NodeDescriptor> nodes = null;
	private String name;
	private TreeNode7 root;
	private Object userObject;
	
	private final EventListenerList listenerList = new EventListenerList();

	public String getName()
	{
		return name;
	}
	
	public TreeNode7 getRoot() 
	{
		return root;
	}
	
	public Object getUserObject()
	{
		return userObject;
	}

	/**
	 * Adds a listener only if the same instance is not already registered; identity, not equals,
	 * decides what counts as a duplicate.
	 */
	public void addListener(NodeListener3 listener)
	{	
		NodeListener3[] listeners = listenerList.getListeners(NodeListener3.class);
		boolean found = false;
		
		for (int i = 0; i < listeners.length; ++i) 
		{
			if (listeners[i] == listener) 
			{
				found = true;
				break;
			}
		}

		if (found)
			return;

		listenerList.add(NodeListener3.class, listener);
	}

	public void removeListener(NodeListener3 listener)
	{
		listenerList.remove(NodeListener3.class, listener);
	}
	
	public NodeListener3[] getListeners()
	{
		return listenerList.getListeners(NodeListener3.class);
	}
	
	public NodeTree3(Object userObject)
	{
		this.userObject = userObject;
		root = new TreeNode7(this);
	}
	
	/**
	 * Checks the root first, then returns the first depth-first match below it, or null.
	 */
	public TreeNode7 findNode(String name)
	{
		if(root.hasName(name))
			return root;
		return root.findDescendant(name);
	}
	
	public SceneNode export()
	{
		return root.createMenu(true);
	}
	
	/**
	 * Needs setDescriptors to have run first, since the list starts null; returns the first
	 * descriptor with that name, or null.
	 */
	public NodeDescriptor findDescriptor(String name)
	{
		for(NodeDescriptor n : nodes)
			if(n.name.equals(name))
				return n;

		return null;
	}
	
	public NodeDescriptor findDescriptorByName(String name)
	{
		for(NodeDescriptor n : nodes)
			if(n.name.equals(name))
				return n;
		return null;
	}
	
	/**
	 * Replaces the root, which drops any earlier tree. A node with a null parent name joins the
	 * root. Otherwise it is added under every node whose name matches, so a duplicated name makes
	 * it a child of each.
	 */
	public void setDescriptors(ArrayList<NodeDescriptor> value)
	{
		this.nodes = value;
		this.root = new TreeNode7(this);
		List<TreeNode7> resolved = new ArrayList<>();
		int i = 0;
		for(NodeDescriptor n : this.nodes)
		{
			TreeNode7 r = new TreeNode7(this);
			r.setName(n.name);
			r.setLabel(n.label);
			resolved.add(r);
			i++;
		}
		for(TreeNode7 r : resolved)
		{
			if(r.getParentName() == null)
			{
				this.root.addChild(r);
				continue;
			}

			for(TreeNode7 parent : resolved)
				if(r.getParentName().equals(parent.getName()))
				{
					parent.addChild(r);
				}
		}
	}
}
