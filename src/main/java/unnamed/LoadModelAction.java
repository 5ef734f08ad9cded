/*
 * Lets the user pick one or more files in a chooser that offers only
 * MainFrame6.secondaryFileFilter, then reads each file through a CountingDataInputStream into
 * host.controller.loadModel and stores the result in host.loaded. A file that fails to load is
 * logged, and the loop goes on to the next file. The strings array, built once in the static
 * block, supplies the dialog title, the approve-button text, the notice text and the log prefix.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class LoadModelAction extends AbstractAction {
	/**
	 * The chooser is shown over parent, while host holds the dataPanel, the controller and the
	 * loaded result; the constructor sets the two separately.
	 */
	private final MainFrame6 parent;
	final MainFrame6 host;

	LoadModelAction(MainFrame6 owner, String name, MainFrame6 parentFrame) {
		super(name);
		this.host = owner;
		this.parent = parentFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ExtendedFileChooser regs = new ExtendedFileChooser();

		regs.setDialogTitle(Messages.format(strings[0], new Object[0]));
		regs.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// With the accept-all filter off, the secondary filter is the only one offered, and
		// multi-selection is why the loop walks getSelectedFiles.
		regs.setAcceptAllFileFilterUsed(false);
		regs.setMultiSelectionEnabled(true);
		regs.addChoosableFileFilter(MainFrame6.secondaryFileFilter);
		regs.setFileFilter(MainFrame6.secondaryFileFilter);

		int file = 0;
		File[] args;
		if (regs.showDialog(this.parent, Messages.format(strings[1], new Object[0])) == JFileChooser.APPROVE_OPTION) {
			for (args = regs.getSelectedFiles(); file < args.length; ++file) {
				String groupFile = args[file].getAbsolutePath();

				// Try-with-resources closes each file's stream even when loadModel throws.
				try (FileInputStream context = new FileInputStream(groupFile)) {
					CountingDataInputStream e1 = new CountingDataInputStream(context);
					// Without a dataPanel the file is opened and closed, but nothing is loaded and
					// no notice appears.
					if (this.host.dataPanel != null) {
						// Each loaded file overwrites host.loaded, so after several files it holds
						// the last successful result.
						this.host.loaded = this.host.controller.loadModel(e1, null);
						NotificationTray nt = NotificationTray.getInstance();
						nt.showHover(nt.addFromArgs(new Object[] {strings[2]}));
					}
				} catch (Exception loadError) {
					Log.LOG.error(strings[3] + Log.formatThrowable(loadError));
				}
			}

			// Runs whenever the dialog was approved, even if every file failed.
			this.host.setVisible(true);
		}
	}

	private static final String[] strings;

	static {
		// Two blocks of length-prefixed, xor-encoded segments
		String[] local = new String[4];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 34;
		int pos = -1;
		int key = 65;
		boolean lastBlock = false;
		// The first segment's length is the constant above; after it, each segment is preceded by
		// one char giving its length, which ++pos steps over. With empty data the array is filled
		// directly and decode is never called.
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
			segmentLength = 23;
			pos = -1;
			key = 33;
			lastBlock = true;
		}
		strings = local;
	}

	/**
	 * Each char is xored with key ^ mask, and the mask cycles through seven values by position;
	 * with key 65 at position 0 this is 65 ^ 3 = 66.
	 */
	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 3;
				break;
			case 1:
				mask = 122;
				break;
			case 2:
				mask = 95;
				break;
			case 3:
				mask = 111;
				break;
			case 4:
				mask = 62;
				break;
			case 5:
				mask = 81;
				break;
			default:
				mask = 31;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			++i;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
