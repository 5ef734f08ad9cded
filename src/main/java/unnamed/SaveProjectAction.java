/*
 * Lets the user pick a target file, appends an extension chosen from the active filter, and writes
 * a header followed by every record from the controller's reference source through one
 * DataOutputStream. Success raises a tray notification and failures are logged, and the owner
 * frame is made visible either way. The static block builds, once, the string table used for
 * dialog text, extensions and messages.
 */
package unnamed;

import java.util.Arrays;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.logging.log4j.Logger;

class SaveProjectAction extends AbstractAction {
	
	final MainFrame6 owner;
	private final MainFrame6 parent;
	/**
	 * Filled once by the static initializer, then only read.
	 */
	private static final String[] strings;
	
	SaveProjectAction(MainFrame6 owner, String name, MainFrame6 parent) {
		super(name);
		this.owner = owner;
		this.parent = parent;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		ExtendedFileChooser c = new ExtendedFileChooser();
		c.setDialogTitle(Messages.getText(strings[0], new Object[0]));
		c.setFileSelectionMode(JFileChooser.FILES_ONLY);
		c.setAcceptAllFileFilterUsed(false);
		c.addChoosableFileFilter(MainFrame6.senaryFileFilter);
		c.addChoosableFileFilter(MainFrame6.quinaryFileFilter);
		Project5.getSettings();
		c.setFileFilter(MainFrame6.senaryFileFilter);
		if (c.showDialog(this.parent, Messages.getText(strings[5], new Object[0])) == JFileChooser.APPROVE_OPTION) {
			String path = c.getSelectedFile().getAbsolutePath();
			String extension = "";
			FileFilter filter = c.getFileFilter();
			// A null filter, or any filter whose description differs from strings[4], falls
			// through to strings[6].
			if (filter != null && filter.getDescription().equals(strings[4])) {
				extension = strings[2];
			} else {
				extension = strings[6];
			}
			
			String filename = path + extension;
			
			try (FileOutputStream fileStream = new FileOutputStream(filename)) {
				DataOutputStream dataStream = new DataOutputStream(fileStream);
				// The header comes first, then each record writes itself in iteration order onto
				// the same stream.
				FormUtils.writeHeader(dataStream);
				Iterator iterator = this.owner.controller.getReferenceSource().getRecords().iterator();
				
				while(iterator.hasNext()) {
					NodeData node = (NodeData)iterator.next();
					node.writeTo(dataStream);
				}
				
				// Closing dataStream also closes fileStream, and the notification is raised only
				// once all writes finished without throwing.
				dataStream.flush();
				dataStream.close();
				NotificationTray tray = NotificationTray.getInstance();
				Reporter x = tray.addFromArgs(new Object[]{strings[3]});
				tray.showHover(x);
			} catch (Exception e) {
				Logger log = Log.LOG;
				String desc = Log.describe(e);
				log.error(strings[1] + desc);
			}
			
			this.owner.setVisible(true);
		}
	}
	
	static {
		// Decodes two blocks of length-prefixed parts, the first with key 105, the second with key 77
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first part's length is 34. After that, the char just past each part gives the next
		// part's length.
		int partLength = '"';
		int position = -1;
		int key = 105;
		boolean secondBlock = false;
		
		if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			++position;
			char[] part = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
					case 0:
						mask = 91;
						break;
					case 1:
						mask = 78;
						break;
					case 2:
						mask = 109;
						break;
					case 3:
						mask = 35;
						break;
					case 4:
						mask = 4;
						break;
					case 5:
						mask = 1;
						break;
					default:
						mask = 69;
				}
				// Each char is XORed with key ^ mask, where the mask cycles by index % 7. For
				// example, index 8 in the first block gives 8 % 7 = 1, mask 78, and 105 ^ 78 = 39.
				part[index] = (char)(part[index] ^ (key ^ mask));
				++index;
			} while(index < part.length);
			
			decoded[count++] = new String(part).intern();
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
			} else if (!secondBlock) {
				data = "";
				dataLength = data.length();
				partLength = 27;
				position = -1;
				key = 77;
				secondBlock = true;
			} else {
				break;
			}
		}
		
		strings = decoded;
	}
}
