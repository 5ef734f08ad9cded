package unnamed;

import java.util.Arrays;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

 class ExportReportAction extends AbstractAction {

		final MainFrame3 owner;
		private static final String[] STRINGS;

		// Decodes the string table of this class.
		static {
			String[] strings = new String[20];
			int count = 0;
			String data = "";
			int dataLength = data.length();
			char chunk = '\u001b';
			int pos = -1;
			if (data.isEmpty()) Arrays.fill(strings, ""); else while (true) {
				pos++;
				strings[count++] = decode(data.substring(pos, pos + chunk), 59);
				if ((pos += chunk) >= dataLength) {
					break;
				}
				chunk = data.charAt(pos);
			}
			data = "";
			dataLength = data.length();
			chunk = '\u0002';
			pos = -1;
			if (data.isEmpty()) Arrays.fill(strings, ""); else while (true) {
				pos++;
				strings[count++] = decode(data.substring(pos, pos + chunk), 61);
				if ((pos += chunk) >= dataLength) {
					break;
				}
				chunk = data.charAt(pos);
			}
			STRINGS = strings;
		}

		private static String decode(String text, int base) {
			char[] chars = text.toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
					case 0:
						key = 126;
						break;
					case 1:
						key = 107;
						break;
					case 2:
						key = 31;
						break;
					case 3:
						key = 112;
						break;
					case 4:
						key = 1;
						break;
					case 5:
						key = 59;
						break;
					default:
						key = 10;
						break;
				}
				chars[i] = (char) (chars[i] ^ (base ^ key));
			} while (++i < chars.length);
			return new String(chars).intern();
		}
		
		ExportReportAction( MainFrame3 mainFrame, String text){
			 super(text);
			 owner =  mainFrame;
		  }
		@Override
		public void actionPerformed(ActionEvent e) {
			 String[] launchArgs = MainFrame3.getLaunchArgs();
			if(owner.controller==null) return;
			Path target = ExtendedFileChooser.showFileDialogWithOptions(
					Messages.get(STRINGS[17], new Object[]{})
					, AppContext.getInstance().getWorkingDirectory(), STRINGS[9], null
							,0, null, true);
			if(target!=null && !FileUtil.isValidDirectory(target.getParent())) {
				target=null;
			}
			if(target==null) {
				return;
			}
			String fn= target.toFile().getAbsolutePath();
			String extension = STRINGS[19];
			if(fn.endsWith(extension)) {
				fn= fn.substring(0, fn.length()- extension.length());
			}
			
			Map<String, String> fields = new LinkedHashMap<>();
			fields.put(STRINGS[16],STRINGS[3]);
			fields.put(STRINGS[1],STRINGS[2]);
			fields.put(STRINGS[15],STRINGS[12]);
			fields.put(STRINGS[7],STRINGS[6]);
			fields.put(STRINGS[11],STRINGS[13]);
			fn= fn + extension;
			File file = new File(fn );
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
				writer.write(String.join("", fields.values()) + "\n");
				List<Item2> items = this.owner.controller.getItems();
				if(!(CollectionUtil.isEmpty(items))) {
					Iterator<Item2> iterator = items.iterator();
					boolean checkNext = launchArgs != null;
					while (!checkNext || iterator.hasNext()) {
						checkNext = true;
						Item2 item = iterator.next();
						List<String> cols= new ArrayList<>();
						String label = item.getLabel();
						cols.add(label != null ? label : "");
						cols.add(String.format(STRINGS[10], 100.0 * item.getPrimaryRatio()));
						cols.add(String.format(STRINGS[4], 100.0 * item.getSecondaryRatio()));
						cols.add(String.format(STRINGS[4], 100.0 * item.getTertiaryRatio()));
						String text = item.toText(false);
						cols.add(text != null ? text : "");
						writer.write(String.join("", cols) + "\n");
					}
				}
			} catch (IOException ex) {
				Log.logger.error(STRINGS[0] + Log.describe(ex));
				return;
			}
			
			Log.logger.info(STRINGS[5]+file);
			Path reportPath = file.toPath();
			Path reportDir=reportPath.getParent();
			String msg=Messages.get(STRINGS[8], new Object[]{})+reportDir+ "\n"
					+Messages.get(STRINGS[14], new Object[]{});
			int revealDir = JOptionPane.showConfirmDialog(owner, msg,  (STRINGS[18]), JOptionPane.YES_NO_OPTION);
			if(revealDir== JOptionPane.YES_OPTION) {
				TypedValue.openFolder(reportDir);
			}
		}
}
