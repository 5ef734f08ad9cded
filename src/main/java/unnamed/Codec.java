package unnamed;

import java.util.Base64;

/**
 * The encoding of data files stored as text: Base64 (line breaks allowed).
 */
public final class Codec {

	private Codec() {
	}

	/**
	 * The data the encoded bytes stand for.
	 *
	 * @throws IllegalArgumentException when the bytes are no Base64 text
	 */
	public static byte[] decode(byte[] encoded) {
		return Base64.getMimeDecoder().decode(encoded);
	}
}
