package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads the encoded values of the settings of the tabbed panels: a Base64 text, and a text of
 * key/value pairs.
 */
public final class SettingCodec {

	private SettingCodec() {
	}

	/**
	 * @return the text the Base64 value holds, or the value as it is when it is not Base64
	 */
	public static String decode(String encoded) {
		try {
			return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return encoded;
		}
	}

	/**
	 * @return the key/value pairs of the text
	 */
	public static PropertyStore parse(String text) {
		return new PropertyStore(text);
	}
}
