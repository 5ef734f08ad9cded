/*
 * Reacts to the license activation dialog becoming visible by logging a fixed message and
 * refreshing the dialog. When a license model exists but is not activated, it opens key entry
 * through a simulated button click. It then resizes the dialog and updates the active AppContext.
 * Hiding the dialog does nothing.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

	/**
	 * Event listener per componentShown
	 */
	class DialogShownListener extends ComponentAdapter {

		private static final String shownMessage;

		static {
			// each character is XORed with a fixed key and a rotating table value
			char[] chars = "".toCharArray();
			int index = 0;
			if (chars.length > 0) do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 11;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 104;
					break;
				case 3:
					mask = 121;
					break;
				case 4:
					mask = 66;
					break;
				case 5:
					mask = 58;
					break;
				default:
					mask = 97;
					break;
				}
				chars[index] = (char) (chars[index] ^ (108 ^ mask));
				index++;
			} while (index < chars.length);
			shownMessage = new String(chars).intern();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.awt.event.ComponentAdapter#componentShown(java.awt.event.ComponentEvent)
		 */
		@Override
		public void componentShown(ComponentEvent e) {
			Log.LOG.info(shownMessage);

			// Refreshing comes first; the key-entry click fires only for a present, non-activated
			// model, so a null model skips it.
			owner.refresh();
			if (owner.licenseModel != null && !owner.licenseModel.isActivated()) {
				owner.enterKeyButton.doClick();
			}
			// Packing after the possible click sizes the dialog to whatever that click changed.
			owner.pack();
			if (AppContext.getActive() != null) {
				AppContext.getActive().update();
			}
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.awt.event.ComponentAdapter#componentHidden(java.awt.event.ComponentEvent)
		 */
		@Override
		public void componentHidden(ComponentEvent e) {
		}

		final LicenseActivationDialog owner;

		DialogShownListener(LicenseActivationDialog owner) {
			this.owner = owner;
		}
	}
