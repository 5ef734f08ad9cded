/*
 * Visibility listener for a settings dialog: when shown, it runs the show action and then the
 * refresh action; when hidden, it deselects both radio menu items and clears the boolean holder's
 * cached value.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JRadioButtonMenuItem;

class RadioMenuVisibilityListener extends ComponentAdapter {
	final SettingsDialog3 owner;
	private final Runnable showAction;
	private final Runnable refreshAction;
	private final JRadioButtonMenuItem firstItem;
	private final JRadioButtonMenuItem secondItem;
	private final CachedBooleanHolder state;

	RadioMenuVisibilityListener(SettingsDialog3 settingsDialog3, Runnable runnable,
			Runnable runnable2, JRadioButtonMenuItem simpleAxisItem, JRadioButtonMenuItem noAxisItem,  CachedBooleanHolder gridEnabled) {
		this.owner = settingsDialog3;
		this.showAction = runnable;
		this.refreshAction = runnable2;
		this.firstItem = simpleAxisItem;
		this.secondItem = noAxisItem;
		this.state = gridEnabled;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		super.componentShown(e);
		this.showAction.run();
		// Runs after the show action, so the refresh sees whatever that action set.
		this.refreshAction.run();
	}
	@Override
	public void componentHidden(ComponentEvent e) {
		
		// Clearing both items leaves neither option selected the next time the dialog opens.
		firstItem.setSelected(false);
		secondItem.setSelected(false);
		
		// A null cache leaves the holder with no stored value until it is filled again.
		state.cached = null;
		
		super.componentHidden(e);
	}
}
