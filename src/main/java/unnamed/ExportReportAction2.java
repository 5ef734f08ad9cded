package unnamed;

import java.util.Arrays;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import org.apache.logging.log4j.Logger;

class ExportReportAction2 extends AbstractAction {
	
	final MainFrame6 owner;
	
	private final MainFrame6 parent;
	
	private static final String[] strings;
	
	ExportReportAction2(MainFrame6 owner, String name, MainFrame6 parent) {
		super(name);
		this.owner = owner;
		this.parent = parent;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		Project5.getSettings();
		ExtendedFileChooser c = new ExtendedFileChooser();
		c.setDialogTitle(Messages.getText(strings[8], new Object[0]));
		c.setFileSelectionMode(JFileChooser.FILES_ONLY);
		c.setAcceptAllFileFilterUsed(false);
		c.addChoosableFileFilter(MainFrame6.tertiaryFileFilter);
		c.setFileFilter(MainFrame6.tertiaryFileFilter);
		if (c.showDialog(this.parent, Messages.getText(strings[3], new Object[0])) == JFileChooser.APPROVE_OPTION) {
			String filename = c.getSelectedFile().getAbsolutePath() + strings[4];
			
			try (
				FileOutputStream fileStream = new FileOutputStream(filename);
			) {
				ArchiveWriter writer = new ArchiveWriter(fileStream);
				NotificationTray tray = NotificationTray.getInstance();
				Reporter x = tray.addFromArgs(new Object[]{strings[7]});
				tray.showHover(x);
				this.owner.controller.save(writer, strings[0], strings[2], null, false, null, null);
				Logger log;
				log = Log.LOG;
				log.info(strings[6]);
				NotificationTray doneTray = NotificationTray.getInstance();
				x  = doneTray.addFromArgs(new Object[]{strings[5]});
				doneTray.showHover(x);
			} catch (Exception e) {
				Logger log = Log.LOG;
				String desc = Log.describe(e);
				log.error(strings[1] + desc);
			}
			
			this.owner.setVisible(true);
		}
	}
	
	static {
		// Decodes two blocks of length-prefixed parts, the first with key 107, the second with key 95
		String[] decoded = new String[9];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = '\u0004';
		int position = -1;
		int key = 107;
		boolean secondBlock = false;
		
		if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			++position;
			char[] part = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch(index % 7) {
					case 0:
						mask = 17;
						break;
					case 1:
						mask = 20;
						break;
					case 2:
						mask = 37;
						break;
					case 3:
						mask = 122;
						break;
					case 4:
						mask = 2;
						break;
					case 5:
						mask = 118;
						break;
					default:
						mask = 28;
				}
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
				partLength = 'F';
				position = -1;
				key = 95;
				secondBlock = true;
			} else {
				break;
			}
		}
		
		strings = decoded;
	}
}
