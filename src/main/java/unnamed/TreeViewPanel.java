package unnamed;

import java.awt.event.KeyEvent;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class TreeViewPanel extends DraggableTreeTable implements RecordListener, NodeListener
{
	public static final String[] names;

	static {
		// decode the stored text
		char[] chars = "".toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int mask;
			switch(i % 7)
			{
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 77;
					break;
				case 2:
					mask = 120;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 15;
					break;
				case 5:
					mask = 120;
					break;
				default:
					mask = 32;
					break;
			}
			chars[i] = (char)(chars[i] ^ (77 ^ mask));
		}
		names = new String[] { new String(chars).intern() };
	}

	public TreeViewPanel(ItemTreeModel model, TreeCellRenderer renderer, int p_rowHeight)
	{
		super(model, renderer, p_rowHeight);
	}

	@Override
	public void onCreated(QuadBucket parent_context)
	{
	}

	@Override
	public void onUpdated(QuadBucket parent_context)
	{
		if(isBusy()) return;
		
		repaint();
	}

	/** The row of {@code node} changed: the row is selected and shown, and the tree is drawn again. */
	public void onUpdated(TreeTableRowNode node)
	{
		if(isBusy()) return;

		if (node != null)
		{
			TreePath path = new TreePath(getTreeTableModel2().getPathToRoot(node));
			getTreeSelectionModel().setSelectionPath(path);
			scrollPathToVisible(path);
		}
		repaint();
	}

	@Override
	public void onDeleted(QuadBucket parent_context)
	{
	}

	/** A layer's title is shown in the tree: it is drawn again. */
	@Override
	public void titleChanged(LayerChangeEvent event)
	{
		if(isBusy()) return;

		repaint();
	}

	/** A layer's image is its icon in the tree: it is drawn again. */
	@Override
	public void imageChanged(LayerChangeEvent event)
	{
		if(isBusy()) return;

		repaint();
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
	}

	public SceneNode3 getSelectedNode()
	{
		if (getSelectedValue() instanceof SceneNode3 node)
			return node;

		return null;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		switch (e.getKeyCode())
		{
			default:
				break;
		}
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	@Override
	protected SceneNode createRootNode()
	{
		return createDefaultRootNode();
	}
}
