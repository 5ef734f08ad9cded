/*
 * Adapts a JarResource into a StreamSource. openData opens the resource's URL stream, and
 * getMetadata hands back the resource's own Change metadata. An IOException on open does not
 * propagate: it is logged, and an empty stream is returned instead.
 */
package app.image;

import static unnamed.Log.LOG;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.Change;
import unnamed.Log;

/**
 * Opens a resource's stream and exposes its Change metadata.
 */
class UrlStreamSource implements StreamSource {

	final JarResource source;

	UrlStreamSource( JarResource source) {
		this.source = source;
	}

	@Override
	public InputStream openData() {
		try {
			return source.url.openStream();
		} catch (IOException e) {
			// Two log entries are written: the fixed message, then the exception's stack trace as
			// text.
			LOG.error(logMessage);
			LOG.error(Log.stackTraceOf(e));
			//empty input, for downstream processing
			return new ByteArrayInputStream(new byte[] {});
		}
	}

	@Override
	public Change getMetadata() {
		return source.getMetadata();
	}

	private static final String logMessage;

	static {
		logMessage = decodeMessage("");
	}

	// Reverses the XOR masking applied to the message literal.
	private static String decodeMessage(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		// The guard keeps the do-while from touching an empty array. Each char is XORed with 59
		// and with a mask that repeats every seven positions.
		if (chars.length > 0) do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 106;
					break;
				case 1:
					mask = 99;
					break;
				case 2:
					mask = 90;
					break;
				case 3:
					mask = 63;
					break;
				case 4:
					mask = 39;
					break;
				case 5:
					mask = 98;
					break;
				default:
					mask = 121;
					break;
			}
			chars[index] ^= 59 ^ mask;
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
