/*
 * Adds the items of an ItemSelection target to the current data set and ignores any other kind of
 * target. When an app context is active or the filtered source list is empty, the items may first
 * be added under the root.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.util.function.Predicate;

import javax.swing.AbstractAction;

class OpenTargetAction extends AbstractAction {

	final ActionContainer owner;
	private final Accessor target;

	OpenTargetAction(ActionContainer owner, String s, Accessor target) {
		super(s);
		this.owner = owner;
		this.target = target;
	}

	public void actionPerformed(ActionEvent evt) {
		String[] flags = ControlState.flags();
		if(target instanceof ItemSelection)
		{
			ItemSelection bag = (ItemSelection)target;
			DataSet context = DataSet.current();
			if(AppContext.anyMatch(AppContext::isActive)
					|| AppContext3.sources().filter(true).isEmpty())
			{
				context.add(context.getRoot(), bag.getItems());
				if (flags == null) {
					return;
				}
			}
			// Reads the first item's document node, so the selection must hold at least one item
			// when this line runs.
			context.add(bag.getItems(), bag.getItems().get(0).getDocumentNode());
		}
	}
}
