/*
 * Before each layout pass, gives the owner's message label a minimum size 25 pixels narrower than
 * the owner's content panel and 25 high, then lays out as usual.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

class ResizingPanel extends JPanel {
	private static final long serialVersionUID = -5480653629449387824L;

	final NumberInputDialog owner;

	ResizingPanel(NumberInputDialog owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Lays out this container.
	 * 
	 * @see Container#doLayout
	 */
	@Override
	public void doLayout() {
		owner.messageLabel.setMinimumSize(new Dimension(
				owner.contentPanel.getWidth() - 25, 25));
		super.doLayout();
	}
}
