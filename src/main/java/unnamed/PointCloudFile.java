package unnamed;

import java.io.File;

public class PointCloudFile extends DownloadSlot {

	private String sourceName;
	private BinaryUtil loader;
	private File file;
	private static final String prefix;

	public PointCloudFile(FileTable owner, File file, String sourceName, String str, int index, boolean includesChecksums) {
		super(owner, file, ColorScheme.E57RGBBW, str, index, -1, "");
		this.sourceName = sourceName;
		this.file = file;
		loader = BinaryUtil.open(this.file, includesChecksums);
	}

	public SpriteLayer getParams() {
		return loader.readParams(sourceName);
	}

	/**
	 * Joins the selected parts (base name, layer name, label, numbered suffix) with underscores. When maxParts is not 0
	 * and the separator occurs, only the part after it (maxParts negative) or before it (maxParts positive) is kept.
	 */
	public String buildName(int index, boolean base, boolean name, boolean label, boolean increment, int maxParts, String separator) {
		String baseName = "";
		String suffix = "_";
		String appendix = "_";
		String indexSuffix = "_";
		if (SourceTypes.PARAMETERIZED.equals(getSourceType())) {
			SpriteLayer params = getParams();
			if (name) {
				suffix = suffix + params.getName();
			}
			if (label) {
				appendix = appendix + params.getLabel();
			}
		}
		if (base) {
			baseName = getBaseName();
		}
		if (increment) {
			indexSuffix = indexSuffix + formatIndex(index);
		}

		if (baseName.equals("_")) {
			baseName = "";
		}
		if (suffix.equals("_")) {
			suffix = "";
		}
		if (appendix.equals("_")) {
			appendix = "";
		}
		if (indexSuffix.equals("_")) {
			indexSuffix = "";
		}
		String out = baseName + suffix + appendix + indexSuffix;
		if (out.startsWith("_")) {
			out = out.substring(1);
		}

		if (maxParts != 0) {
			int l = out.indexOf(separator);
			if (l > -1) {
				if (maxParts < 0) {
					out = out.substring(l + separator.length());
				} else {
					out = out.substring(0, l - 1);
				}
			}
		}
		return out;
	}

	public String formatIndex(int index) {
		final String raw = String.valueOf(index);
		String result = new String(new char[3 - raw.length()]).replace('\u0000', '0') + raw;
		return prefix + result;
	}

	static {
		String prefix2 = "";
		char[] array = prefix2.toCharArray();
		int ch = 0;
		if (array.length != 0) do {
			int mask;
			switch (ch % 7) {
				case 0:
					mask = 90;
					break;
				case 1:
					mask = 21;
					break;
				case 2:
					mask = 84;
					break;
				case 3:
					mask = 77;
					break;
				case 4:
					mask = 81;
					break;
				case 5:
					mask = 88;
					break;
				default:
					mask = 1;
					break;
			}
			array[ch] = (char) (array[ch] ^ (44 ^ mask));
			ch++;
		} while (ch < array.length);
		prefix2 = new String(array).intern();
		prefix = prefix2;
	}
}
