/*
 * Acts as a drag source only. A drag starts only for a selected MapLayer whose path names an
 * existing file, and every drop is rejected. Selecting a MapLayer passes it, wrapped in a Quad, to
 * each model listener of the controller's dispatcher. The busy flag is set around that loop, so
 * this panel's own onAdded, onRemoved and onUpdated return at once if they receive the event. The
 * root node is the controller's scene node.
 */
package unnamed;

import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;

public class TreeDropPanel extends DraggableTreeTable
		implements ModelListener, NodeListener, ActionListener
{
	public static final String[] names;
	private AppContext controller3 = null;

	static {
		// decode the stored text
		char[] chars = "".toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int mask;
			switch(i % 7)
			{
				case 0:
					mask = 36;
					break;
				case 1:
					mask = 113;
					break;
				case 2:
					mask = 5;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 116;
					break;
				default:
					mask = 40;
					break;
			}
			chars[i] = (char)(chars[i] ^ (81 ^ mask));
		}
		names = new String[] { new String(chars).intern() };
	}

	public AppContext getController()
	{
		return controller3;
	}

	public TreeDropPanel(AppContext controller, ItemTreeModel model, TreeCellRenderer renderer, int p_rowHeight)
	{
		super(model, renderer, p_rowHeight);

		this.controller3 = controller;
	}

	@Override
	public boolean canDrag()
	{
		if(!super.canDrag()) return false;

		// A null path, a file that no longer exists or any other kind of selection blocks the
		// drag.
		if(getSelectedValue() instanceof MapLayer file_layer)
		{
			String file_path = file_layer.getPath();

			if((file_path != null) && (new File(file_path).exists()))
				return true;
			else
				return false;
		}

		return false;
	}

	@Override
	public void drop(DropTargetDropEvent e)
	{
		// Every drop is refused, so nothing can be dropped onto this tree.
		e.rejectDrop();
	}

	@Override
	public void onAdded(Quad added)
	{
		if(isBusy()) return;
	}

	@Override
	public void onRemoved(Quad removed)
	{
		if(isBusy()) return;
	}

	@Override
	public void onUpdated(Quad updated)
	{
		// Outside a forwarded selection, an update only redraws the tree.
		if(isBusy()) return;
		
		repaint();
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		int ml_depth = MapLayer.getDepth();
		MenuProvider selected = getSelectedValue();

		if(selected instanceof MapLayer)
		{
			// Busy stays set for the whole loop, so listeners that check it, this panel included,
			// skip the forwarded event.
			setBusy(true);
			Quad delay = new Quad(selected, null);
			for(ModelListener delegate : controller3.getDispatcher().getModelListeners())
			{
				delegate.onAdded(delay);
			}
			setBusy(false);
		}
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
	public void actionPerformed(ActionEvent e)
	{
	}

	@Override
	protected SceneNode createRootNode()
	{
		// Returns the scene node of the controller passed to the constructor.
		return getController().getSceneNode();
	}
}
