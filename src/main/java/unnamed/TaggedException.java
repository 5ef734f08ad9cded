/*
 * Unchecked exception that carries a Payload along with its message and optional cause. getMessage
 * puts the class-wide prefix, built once when the class loads, before the stored message.
 */
package unnamed;

import annotations2.TypeUseMarker;

public class TaggedException extends RuntimeException {
	private final Payload payload;
	private static final String prefix;
	static {
		final int[] mask = { 94, 21, 9, 32, 49, 16, 17 };
		final char[] chars = "".toCharArray();
		int j = 0;
		if (chars.length > 0) do {
			chars[j] ^= 43 ^ mask[j % 7];
			j++;
		} while (j < chars.length);
		prefix = new String(chars).intern();
	}

	public TaggedException(String message, Payload payload) {
		this(message, payload, null);
	}

	public TaggedException(String message, Payload payload, @TypeUseMarker Throwable thrown) {
		super(message, thrown);
		this.payload = payload;
	}

	public Payload getPayload() {
		return payload;
	}

	@Override
	public String getMessage() {
		String m = super.getMessage();
		// A null message still gives the prefix followed by the text null.
		return prefix + m;

	}

}
