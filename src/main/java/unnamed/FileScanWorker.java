package unnamed;

import java.util.Arrays;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * Worker thread to scan for files. Performed on a separate thread
 */
public class FileScanWorker extends SwingWorker<Object, String> {

	private File file;
	private List<FileEntry2> results = null;
	final ImageFolderView owner;

	public FileScanWorker(ImageFolderView owner, List entries, File file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	protected Object doInBackground() throws Exception {

		publish(strings[5]);

		owner.loading = true;
		// get all files
		results = owner.collectFiles(file, null,
				this::updateProgress);
		return results;
	}

	@Override
	protected void process(List<String> messages) {
		System.out.println(strings[0]);
		owner.callback.setVisible(true);
		owner.callback.setBusy(true);
	}


	private void updateProgress(Float percent, Integer numberFound) {

		owner.callback.setProgress(percent * 100);
		owner.statusLabel.setText(numberFound + strings[3]);
	}


	// process the files
	@Override
	protected void done() {

		owner.callback.setVisible(false);

		owner.setEntries(results);

		if (!results.isEmpty()) {
			owner.statusLabel.setText(results.size() + strings[4]);
			owner.statusLabel.setFont(new Font(strings[2], Font.BOLD, 12));
			owner.statusLabel.setForeground(new Color(0, 120, 0));
		} else {
			owner.statusLabel.setText(strings[1]);
			owner.statusLabel.setFont(new Font(strings[6], Font.BOLD, 12));
			owner.statusLabel.setForeground(Color.RED);
		}

		if (owner.preview != null) owner.preview = null;

		owner.preview = new PropertyStore();
		for (FileEntry2 entry : results) {
			owner.preview.put(entry.getKey(), entry);
		}

		owner.loading = false;
	}


	private static final String[] strings;

	// decodes the packed string table
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0018';
		int pos = -1;
		int seed = 96;
		boolean lastPart = false;
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
					case 0: {
						key = 90;
						break;
					}
					case 1: {
						key = 33;
						break;
					}
					case 2: {
						key = 88;
						break;
					}
					case 3: {
						key = 116;
						break;
					}
					case 4: {
						key = 49;
						break;
					}
					case 5: {
						key = 127;
						break;
					}
					default: {
						key = 101;
						break;
					}
				}
				chars[j] = (char) (chars[j] ^ (seed ^ key));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// second packed block, decoded with its own seed
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0005';
			pos = -1;
			seed = 121;
			lastPart = true;
		}
		strings = decoded;
	}
}
