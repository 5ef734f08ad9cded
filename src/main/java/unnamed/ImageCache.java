/*
 * Keeps images under string keys, each with a reference count, so that callers sharing an image
 * release it only once all holders are done. Images come from a file, a URL or the caller. They
 * pass through storeImage, which starts the count at one. The acquire methods raise the count and
 * releaseImage lowers it, removing the entry at zero. Every public method that changes the cache
 * can lock on this instance, depending on synchronizeLoads.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.URL;

/**
 * This class handles image caching, i.e. references to already-
 * loaded images, or images that are to be stored 
 * temporarily. 
 */
public class ImageCache {
	/**
	 * Maps each key to an image, with an Integer reference count stored as that entry's attribute;
	 * all the private helpers read or write it.
	 */
	private PropertyStore cache;
	
	public static final int STATE_ENABLED = 1;
	public static final int STATE_DISABLED = 2;
	
	/**
	 * Read on every call. When it equals STATE_ENABLED the work runs inside synchronized(this),
	 * and any other value runs it unlocked. Being public and static, a change affects all
	 * instances at once.
	 */
	public static int synchronizeLoads = STATE_ENABLED;

	/**
	 * Thirteen message fragments, indexed 0 to 12 by the log calls and by describeCache.
	 */
	private static final String[] STRINGS;

	static {
		// decodes two blocks of length-prefixed, xor-masked strings
		int[] masks = {14, 69, 16, 70, 108, 116, 107};
		String[] decoded = new String[13];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunk = 5;
		int pos = 0;
		int key = 33;
		boolean secondBlock = false;
		if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			char[] chars = data.substring(pos, pos + chunk).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ masks[j % 7]));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();

			pos += chunk;
			if (pos < length) {
				chunk = data.charAt(pos);
				pos++;
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			length = data.length();
			chunk = ' ';
			pos = 0;
			key = 77;
			secondBlock = true;
		}
		STRINGS = decoded;
	}

	public ImageCache() {
		cache = new PropertyStore();
	}

	/**
	 * Not locked, and leaves the reference count unchanged.
	 */
	public BufferedImage getImage(String key) {
		if (cache.hasKey(key)) {
			return (BufferedImage)cache.getValue(key);
		}
		return null;
	}

	/**
	 * Replaces any existing entry and resets its count to one. When the read fails it returns null
	 * and leaves the cache untouched.
	 */
	public BufferedImage loadImage(String key, String filename) {
		if (synchronizeLoads == STATE_ENABLED) {
			synchronized(this) {
				return fetchImage(key, filename);
			}
		}
		return fetchImage(key, filename);
	}

	private BufferedImage fetchImage(String key, String filename) {
		BufferedImage image = null;
		try {
			// Any exception from the read is caught and only logged, so a failure reaches the
			// caller as a null return.
			image = ImageUtil.read(filename);
		}
		catch (Exception e) {
			Log.LOG.error(STRINGS[2] + filename + STRINGS[11]);
		}

		if (image != null) {
			return storeImage(key, image);
		}
		return image;
	}

	public BufferedImage putImage(String key, BufferedImage image) {
		if (synchronizeLoads == STATE_ENABLED) {
			synchronized(this) {
				return storeImage(key, image);
			}
		}
		return storeImage(key, image);
	}

	/**
	 * Store the specified image in the image cache with a reference count of one.
	 */
	private BufferedImage storeImage(String key, BufferedImage image) {
		if (image == null) return null;
		cache.putWithAttribute(key, image, Integer.valueOf(1));
		return image;
	}

	public BufferedImage loadImageFromUrl(String key, URL url) {
		if (url == null) {
			return null;
		}

		if (synchronizeLoads == STATE_ENABLED) {
			synchronized(this) {
				return fetchImageFromUrl(key, url);
			}
		}
		return fetchImageFromUrl(key, url);
	}

	private BufferedImage fetchImageFromUrl(String key, URL url) {
		if (url == null) {
			return null;
		}

		BufferedImage image = null;

		try {
			image = ImageUtil.read(url);
		}
		catch (Exception e) {
		 	// The message prefers the URI form. If that conversion also throws, the plain URL text
		 	// is logged instead and the second message is skipped.
		 	String uri = null;
			try {
			 	uri = url.toURI().toString();
			 }
			 catch (Exception uex) {
				Log.LOG.error(STRINGS[12] + url.toString() + STRINGS[1]);
			 }

			 if (uri != null) {
				Log.LOG.error(STRINGS[5] + uri + STRINGS[6]);
			 }
		}

		if (image != null) {
			// putImage takes the same monitor already held by loadImageFromUrl; Java monitors are
			// reentrant, so this does not block.
			putImage(key, image);
		}
		return image;
	}



	public void releaseImage(String key) {
		if (synchronizeLoads == STATE_ENABLED) {
			synchronized(this) {
				releaseEntry(key);
			}
		}
		else {
			releaseEntry(key);
		}
	}

  /**
   * Releases a cache entry.
   */
	private void releaseEntry(String key) {
		if (!cache.hasKey(key)) {
			return;
		}

		// Example: a count of 2 becomes 1 and is written back. A count of 1 becomes 0 and the
		// entry is removed, so a later getImage returns null.
		int references = ((Integer)cache.getAttribute(key)).intValue();
		references--;

		if (references <= 0) {
			cache.remove(key);
		}
		else {
			cache.putAttribute(key, Integer.valueOf(references));
		}
	}

	public BufferedImage acquireImage(String key, String filename) {
		if (synchronizeLoads == STATE_ENABLED) {
			synchronized(this) {
				return acquireLoaded(key, filename);
			}
		}
		return acquireLoaded(key, filename);
	}

  /**
   * Acquire a loaded image in the cache.
   */
	private BufferedImage acquireLoaded(String key, String filename) {
		// An existing entry only gains a reference. A missing one is read from the file with a
		// count of one, and if that read fails, getImage below returns null.
		if (cache.hasKey(key)) {
			int references = ((Integer)cache.getAttribute(key)).intValue();
			references++;

			cache.putAttribute(key, Integer.valueOf(references));
		}
		else {
			fetchImage(key, filename);
		}
		return getImage(key);
	}

	/**
	 * Grab a stored image and store it in the cache
	 */
	public BufferedImage acquireStored(String key, BufferedImage image) {
		if (synchronizeLoads == STATE_ENABLED) {
			synchronized(this) {
				return acquireStoredImage(key, image);
			}
		}
		return acquireStoredImage(key, image);
	}

  /**
   * Acquire stored image.
   */
	private BufferedImage acquireStoredImage(String key, BufferedImage image) {
		// When the key exists only the count rises, and the caller's image is returned while the
		// stored image stays in place.
		if (cache.hasKey(key)) {
			int references = ((Integer)cache.getAttribute(key)).intValue();
			references++;

			cache.putAttribute(key, Integer.valueOf(references));
			return(image);
		}
		else {
			return storeImage(key, image);
		}
	}

	public String describeCache(Dimension dim) {
		String out = STRINGS[7];
		for (int i = 0; i < cache.size(); i++) {
			String key = (String)cache.keyAt(i);
			BufferedImage image = (BufferedImage)cache.getValue(key);
			boolean output = true;

			// Entries both narrower and shorter than dim are skipped. For example, with dim
			// 100x100 an image of 50x80 is hidden, but 50x120 is listed. A null dim lists every
			// entry.
			if (image != null && dim != null && image.getWidth() < dim.getWidth() && image.getHeight() < dim.getHeight()) {
				output = false;
			}

			if (!output) continue;

			int refCount = ((Integer)cache.getAttribute(key)).intValue();
			out += "\n" + key + STRINGS[4] + refCount + STRINGS[3];
			if (image == null) {
				out += STRINGS[0];
				continue;
			}

			int w = image.getWidth();
			int h = image.getHeight();
			out += STRINGS[8] + w + STRINGS[10] + h + STRINGS[9];
		}
		return out;
	}

	@Override
	public String toString() {
		// Passing null turns off the size filter, so every entry is described.
		return(describeCache(null));
	}
}
