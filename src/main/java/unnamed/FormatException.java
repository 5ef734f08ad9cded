/*
 * Reports a format problem in a zip archive as an IOException, so callers that already handle I/O
 * failures also catch it.
 */
package unnamed;

import java.io.IOException;

public class FormatException extends IOException {

	/**
	 * The message is built by formatting messageFormat with the archive's path as its only
	 * argument.
	 */
	FormatException(ZipArchive zipArchive) {
		super(CollectionUtil.format(messageFormat, new Object[]{zipArchive.getArchivePath()}));
	}

	private static final String messageFormat = decode("");

	// Reverses the XOR obfuscation of the string constant.
	private static String decode(String encoded) {
		if (encoded.isEmpty()) return "";
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 47;
				break;
			case 1:
				mask = 36;
				break;
			case 2:
				mask = 11;
				break;
			case 3:
				mask = 98;
				break;
			case 4:
				mask = 30;
				break;
			case 5:
				mask = 18;
				break;
			default:
				mask = 43;
				break;
			}
			chars[index] = (char)(chars[index] ^ (45 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
