/*
 * Looks up a named resource on the system class path first and falls back when it is not found.
 * getResource builds a URL from two stored parts plus the name, and openResource opens the name as
 * a local file path. The static initializer fills the two URL parts once.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ResourceLoader {
	/**
	 * Index 1 is the fallback URL's protocol and index 0 its host, matching the URL(protocol,
	 * host, file) constructor.
	 */
	private static final String[] urlParts;

	static {
		// The packed literal holds length-prefixed encoded segments
		final String packed = "";
		final String[] parts = new String[2];
		int count = 0;
		final int length = packed.length();
		// Length of the first segment. Each later segment's length is the char that follows the
		// previous segment.
		char segmentLength = '\t';
		int index = -1;
		if (packed.isEmpty()) java.util.Arrays.fill(parts, ""); else while (true) {
			++index;
			parts[count++] = decode(packed.substring(index, index + segmentLength).toCharArray());
			if ((index += segmentLength) < length) {
				segmentLength = packed.charAt(index);
				continue;
			}
			break;
		}
		urlParts = parts;
	}

	// Decodes one obfuscated segment in place
	private static String decode(final char[] chars) {
		for (int i = 0; i < chars.length; ++i) {
			final int key;
			switch (i % 7) {
			case 0:
				key = 25;
				break;
			case 1:
				key = 106;
				break;
			case 2:
				key = 15;
				break;
			case 3:
				key = 99;
				break;
			case 4:
				key = 41;
				break;
			case 5:
				key = 58;
				break;
			default:
				key = 37;
				break;
			}
			chars[i] = (char)(chars[i] ^ (40 ^ key));
		}
		return new String(chars).intern();
	}

	public static URL getResource(final String name) throws IOException {
		URL url = ClassLoader.getSystemResource(name);
		if (url == null) {
			// The name becomes the URL's file part. This constructor throws MalformedURLException,
			// an IOException, for an unknown protocol.
			url = new URL(ResourceLoader.urlParts[1], ResourceLoader.urlParts[0], name);
		}
		return url;
	}

	public static InputStream openResource(final String name) throws IOException {
		InputStream inputStream = ClassLoader.getSystemResourceAsStream(name);
		if (inputStream == null) {
			// A missing file throws FileNotFoundException. The caller owns the returned stream and
			// must close it.
			inputStream = new FileInputStream(name);
		}
		return inputStream;
	}
}
