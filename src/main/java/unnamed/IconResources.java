/*
 * Loads images from class-path resources once, in the static initializer, into an unmodifiable
 * list and an unmodifiable name-to-icon map. The resource names come from five strings prepared at
 * the start of that block, so both loaders have to run after those strings are set. loadIcons
 * reads whitespace-separated names from one resource; loadIconMap reads a properties resource
 * whose values name images. Both open resources through openResource and log any IOException,
 * keeping whatever was loaded before it.
 */
package unnamed;

import java.awt.Image;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Class that loads icons from resources.
 */
public class IconResources {
	/** A list of icons */
	public static final List<Icon> icons;

	/** A map of icons bound to the keys of a properties resource */
	public static final Map<String, Icon> iconMap;

	/**
	 * includeKeyStrings names the list resource and titleKeyStrings names the properties resource;
	 * iconKeyStrings and nameKeyStrings are prefixes for the image names, and readMeKeyStrings
	 * starts the not-found message.
	 */
	private static final String titleKeyStrings, nameKeyStrings, iconKeyStrings, includeKeyStrings, readMeKeyStrings;

	static {
		// An empty source fills every slot with an empty string; otherwise chunks are XORed with
		// the seven-constant cycle, using mask 120 for the first source and 43 for the second.
		String[] strings = new String[5];
		int stringsIndex = 0;
		String stringsCurrent = "";
		int stringsLength = stringsCurrent.length();
		int stringsBytesRead = 21;
		int stringsPosition = -1;
		if (stringsCurrent.isEmpty()) java.util.Arrays.fill(strings, ""); else
		decode:
		while (true) {
			char stringsMask = 120;
			stringsPosition++;
			String stringsCurrentChunk = stringsCurrent.substring(stringsPosition, stringsPosition + stringsBytesRead);
			int stringsBlobIndex = -1;
			while (true) {
				char[] chars = stringsCurrentChunk.toCharArray();
				int curLen = chars.length;
				int i = 0;
				do {
					switch (i % 7) {
					case 0:
						chars[i] ^= stringsMask ^ 25;
						break;
					case 1:
						chars[i] ^= stringsMask ^ 108;
						break;
					case 2:
						chars[i] ^= stringsMask ^ 19;
						break;
					case 3:
						chars[i] ^= stringsMask ^ 108;
						break;
					case 4:
						chars[i] ^= stringsMask ^ 46;
						break;
					case 5:
						chars[i] ^= stringsMask ^ 63;
						break;
					default:
						chars[i] ^= stringsMask ^ 21;
						break;
					}
					i++;
				} while (i < curLen);
				switch (stringsBlobIndex) {
				case 0:
					strings[stringsIndex++] = new String(chars).intern();
					if ((stringsPosition += stringsBytesRead) < stringsLength) {
						stringsBytesRead = stringsCurrent.charAt(stringsPosition);
						break;
					}
					break decode;
				default:
					strings[stringsIndex++] = new String(chars).intern();
					if ((stringsPosition += stringsBytesRead) < stringsLength) {
						stringsBytesRead = stringsCurrent.charAt(stringsPosition);
						continue decode;
					}
					stringsCurrent = "";
					stringsLength = stringsCurrent.length();
					stringsBytesRead = 28;
					stringsPosition = -1;
					break;
				}
				stringsMask = 43;
				stringsPosition++;
				stringsCurrentChunk = stringsCurrent.substring(stringsPosition, stringsPosition + stringsBytesRead);
				stringsBlobIndex = 0;
			}
		}
		// These assignments must come before loadIcons and loadIconMap below, because both loaders
		// read these fields.
		includeKeyStrings = strings[3];
		titleKeyStrings = strings[0];
		nameKeyStrings = strings[2];
		iconKeyStrings = strings[1];
		readMeKeyStrings = strings[4];
		// load it from resource
		icons = loadIcons();
		// load the icon map from resource
		iconMap = loadIconMap();

	}

	private static List<Icon> loadIcons() {
		final List<Icon> icons = new ArrayList<Icon>();
		try {
			// Each whitespace-separated token is appended to iconKeyStrings; for example, a token
			// "a.png" with prefix P opens P + "a.png".
			Scanner scanner = new Scanner(openResource(includeKeyStrings));
			while (scanner.hasNext()) {
				final String resource = scanner.next();
				final InputStream stream = IconResources.openResource(iconKeyStrings + resource);
				icons.add(new ImageIcon(ImageIO.read(stream)));
				// The stream is closed only after a successful read; an IOException skips the
				// close and stops loading the remaining names.
				stream.close();
			}
			scanner.close();
		} catch (IOException ex) {
			// On failure, the icons already added are kept, and the list is still returned even if
			// it is empty.
			Log.LOG.error(ex);
		}
		return Collections.unmodifiableList(icons);
	}

	private static Map<String, Icon> loadIconMap() {
		final Map<String, Icon> iconMap = new HashMap<String, Icon>();
		try {
			final Properties properties = new Properties();
			final InputStream properties1 = IconResources.openResource(titleKeyStrings);
			properties.load(properties1);
			properties1.close();
			for (Map.Entry<Object, Object> entry : properties.entrySet()) {
				// Each property value is appended to nameKeyStrings to name the image, and the key
				// becomes the map key as a string.
				final InputStream stream = IconResources.openResource(nameKeyStrings + String.valueOf(entry.getValue()));
				iconMap.put(entry.getKey().toString(), new ImageIcon(ImageIO.read(stream)));
				stream.close();
			}
		} catch (IOException ex) {
			// As in loadIcons, entries loaded before the failure stay in the returned map.
			Log.LOG.error(ex);
		}
		return Collections.unmodifiableMap(iconMap);
	}

	/**
	 * Returns an open stream that the caller must close.
	 */
	public static InputStream openResource(final String resource) throws IOException {
		InputStream stream = IconResources.class.getResourceAsStream(resource);
		try {
			// a hidden (empty) name names no resource, though the class path may answer it with a folder listing
			if (stream == null || resource.isEmpty()) {
				throw new FileNotFoundException(readMeKeyStrings + resource);
			}
			return stream;
		} catch (IOException ex) {
			// unwrap returns its argument, so the exception is rethrown unchanged.
			throw unwrap(ex);
		}
	}

	private static IOException unwrap(final IOException ex) {
		return ex;
	}

	/**
	 * Only an ImageIcon exposes its Image; any other Icon gives null, so callers must handle that
	 * case.
	 */
	public static Image toImage(final Icon icon) {
		if (icon instanceof ImageIcon) {
			return ((ImageIcon) icon).getImage();
		} else {
			return null;
		}
	}

}
