package unnamed;

import java.util.function.Consumer;

import javax.swing.JButton;

/**
 * A window of a record search that shows the document of the group's category with a button
 * that hands it to the search's action.
 */
class ViewDialog extends EntryFrame {

	private static final long serialVersionUID = 1L;

	final RecordSearchFrame owner;
	private final Consumer<Document2> action;

	ViewDialog(RecordSearchFrame owner, String title, MainFrame6 context, CameraKey group, Consumer<Document2> action) {
		super(title, context, group);
		this.owner = owner;
		this.action = action;
	}

	@Override
	protected void buildDateRow() {
		super.buildDateRow();
		Category3 category = group != null ? group.getCategory() : null;
		if (category instanceof Document2) {
			Document2 document = (Document2) category;
			JButton button = new JButton(document.getDisplayName());
			if (document instanceof Item2) {
				button.addActionListener(new OnConsumerActionListener(this, action, document));
			} else {
				button.addActionListener(new OnConsumerActionListenerB(this, action, document));
			}
			filterPanel.add(button);
		}
	}
}
