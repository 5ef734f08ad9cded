/*
 * Lets the user choose files in a chooser limited to MainFrame6.quaternaryFileFilter and passes
 * each one, wrapped in a CountingDataInputStream, to owner.controller.loadOtherFile, storing the
 * return value in owner.loaded. Errors are logged per file, so the other selected files are still
 * tried. Once the dialog has been approved, the owner frame is made visible after the loop.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class LoadOtherFileAction extends AbstractAction {
	private final MainFrame6 parent;
	final MainFrame6 owner;

	LoadOtherFileAction(MainFrame6 own, String name, MainFrame6 paren) {
		super(name);
		this.owner = own;
		this.parent = paren;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		ExtendedFileChooser jFileChooser = new ExtendedFileChooser();
		// Here strings[1] is the title and strings[2] is the approve-button text; strings[0] is
		// the notice and strings[3] is the log prefix.
		jFileChooser.setDialogTitle(Messages.format(strings[1], new Object[0]));
		jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jFileChooser.setAcceptAllFileFilterUsed(false);
		jFileChooser.setMultiSelectionEnabled(true);
		jFileChooser.addChoosableFileFilter(MainFrame6.quaternaryFileFilter);
		jFileChooser.setFileFilter(MainFrame6.quaternaryFileFilter);
		int file = 0;
		File[] files;
		if (jFileChooser.showDialog(this.parent, Messages.format(strings[2], new Object[0])) == JFileChooser.APPROVE_OPTION) {
			// The index and the array are declared outside the loop, so the for header only
			// assigns files and tests the index.
			for (files = jFileChooser.getSelectedFiles(); file < files.length; ++file) {
				String groupFile = files[file].getAbsolutePath();

				// The stream is closed after each file whether loadOtherFile returns or throws; e2
				// only wraps it.
				try (FileInputStream context = new FileInputStream(groupFile)) {
					CountingDataInputStream e2 = new CountingDataInputStream(context);
					// With a null dataPanel the selected files are skipped silently.
					if (this.owner.dataPanel != null) {
						// Later files replace the value that earlier files stored in owner.loaded.
						this.owner.loaded = this.owner.controller.loadOtherFile(e2, null);
						NotificationTray nt = NotificationTray.getInstance();
						nt.showHover(nt.addFromArgs(new Object[] {strings[0]}));
					}
				} catch (Exception loadError) {
					// Catching Exception lets one unreadable file fail without stopping the rest.
					Log.LOG.error(strings[3] + Log.formatThrowable(loadError));
				}
			}

			this.owner.setVisible(true);
		}
	}

	private static final String[] strings;

	static {
		// Two blocks of length-prefixed, xor-encoded segments
		String[] local = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 20;
		int pos = -1;
		int key = 30;
		boolean lastBlock = false;
		// Segments are read in two blocks, each with its own starting length and key; inside a
		// block, every later length comes from the char just before its segment.
		if (data.isEmpty()) java.util.Arrays.fill(local, ""); else while (true) {
			++pos;
			local[count++] = decode(data.substring(pos, pos + segmentLength), key);
			pos += segmentLength;
			if (pos < dataLength) {
				segmentLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			// These reset values start the second block; lastBlock makes the loop stop when that
			// block runs out.
			segmentLength = 27;
			pos = -1;
			key = 92;
			lastBlock = true;
		}
		strings = local;
	}

	/**
	 * Position i uses mask i % 7 xored with key; with key 30 at position 0 this is 30 ^ 95 = 65.
	 * The result is interned.
	 */
	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 95;
				break;
			case 1:
				mask = 101;
				break;
			case 2:
				mask = 36;
				break;
			case 3:
				mask = 91;
				break;
			case 4:
				mask = 19;
				break;
			case 5:
				mask = 11;
				break;
			default:
				mask = 11;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			++i;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
