package unnamed;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Helper class for {@link ViewToolbar}
 */
class DividerToggleListener extends AbstractToggleListener {

	/**
	 * the owner
	 */
	final ViewToolbar owner;
	private final Messages unselectedLabel;
	private final Messages unselectedTooltip;

	/**
	 * @param owner the toolbar that owns the toggle
	 * @param target the target object
	 * @param name the name
	 * @param component the UI component
	 * @param unselectedLabel label shown while the toggle is not selected
	 * @param unselectedTooltip tooltip shown while the toggle is not selected
	 */
	DividerToggleListener(ViewToolbar owner, Object target, String name, Component component, Messages unselectedLabel, Messages unselectedTooltip) {
		super(target, name, component);
		this.owner = owner;
		this.unselectedLabel = unselectedLabel;
		this.unselectedTooltip = unselectedTooltip;
	}

	/*
	 * (non-Javadoc)
	 * @see unnamed.AbstractToggleListener#
	 * itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		int flowState = BasePanel.flowState();
		try {
			if (owner.viewModeToggle.isSelected()) {
				BasicSplitPaneUI splitPaneUI = (BasicSplitPaneUI) owner.getSplitPane().getUI();
				// the divider holds the buttons that move it
				BasicSplitPaneDivider divider = splitPaneUI.getDivider();
				JButton dividerButton = (JButton) divider.getComponent(0);

				Messages toggleLabel = Messages.emptyMessage;
				Messages toggleTooltip = new Messages(STRINGS[1]);
				final boolean touch = Feature.TOUCH_SCREEN.isEnabled();
				if (touch) {
					toggleLabel = new Messages(STRINGS[0]);
					toggleTooltip = toggleLabel;
				}

				owner.viewModeToggle.setText(toggleLabel.toString());
				owner.viewModeToggle.setToolTipText(toggleTooltip.toString());
				dividerButton.doClick();
				if (flowState == 0)
					return;
			}
			JButton dividerButton = (JButton) ((BasicSplitPaneUI) owner.getSplitPane().getUI()).getDivider().getComponent(1);
			owner.viewModeToggle.setText(unselectedLabel.toString());
			owner.viewModeToggle.setToolTipText(unselectedTooltip.toString());
			dividerButton.doClick();
		} catch (Exception ex) {
			AppLog.LOG.error(ex.getLocalizedMessage());
		}
	}

	private static final String[] STRINGS;
	static {
		String[] stringArray = new String[2];
		int num_strings = 0;
		String string = "";
		int stringlen = string.length();
		char delim = '/';
		int offset = -1;
		while (true) {
			++offset;
			char[] copy = string.substring(offset, offset + delim).toCharArray();
			int decodeLen = copy.length;
			int i = 0;
			do {
				int k;
				switch (i % 7) {
				case 0:
					k = 121;
					break;
				case 1:
					k = 93;
					break;
				case 2:
					k = 103;
					break;
				case 3:
					k = 21;
					break;
				case 4:
					k = 4;
					break;
				case 5:
					k = 38;
					break;
				default:
					k = 116;
					break;
				}
				copy[i] = (char) (copy[i] ^ (17 ^ k));
				++i;
			} while (i < decodeLen);
			String intern = new String(copy).intern();
			stringArray[num_strings++] = (intern);
			offset += delim;
			if (offset >= stringlen) {
				break;
			}
			delim = string.charAt(offset);
		}
		STRINGS = stringArray;
	}

}
