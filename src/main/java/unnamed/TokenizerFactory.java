package unnamed;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helpers that turn text into values: the tokenizer of the line based formats and scripts,
 * key/value files, numbers, booleans and colours, and the writing of small XML and JSON pieces.
 */
public final class TokenizerFactory {

	private TokenizerFactory() {
	}

	/**
	 * A tokenizer over the reader for the line based formats: every printable character is part
	 * of a word except blanks, the brackets and the comma, which come as tokens of their own;
	 * {@code "} quotes, {@code #} starts a comment, and line ends are tokens.
	 */
	public static ScriptTokenizer create(Reader reader) {
		ScriptTokenizer tokenizer = new ScriptTokenizer(reader);
		tokenizer.resetSyntax();
		tokenizer.eolIsSignificant(true);
		tokenizer.wordChars('!', '~');
		tokenizer.wordChars(0xA0, 0xFF);
		tokenizer.whitespaceChars(0, ' ');
		tokenizer.ordinaryChar('(');
		tokenizer.ordinaryChar(')');
		tokenizer.ordinaryChar('[');
		tokenizer.ordinaryChar(']');
		tokenizer.ordinaryChar('{');
		tokenizer.ordinaryChar('}');
		tokenizer.ordinaryChar(',');
		tokenizer.quoteChar('"');
		tokenizer.commentChar('#');
		return tokenizer;
	}

	/**
	 * The words from the tokenizer's current token to the end of its line; the tokenizer is left
	 * on the line end.
	 */
	public static List<String> readWords(StreamTokenizer tokenizer) throws IOException {
		List<String> words = new ArrayList<>();
		while (tokenizer.ttype != StreamTokenizer.TT_EOL && tokenizer.ttype != StreamTokenizer.TT_EOF) {
			if (tokenizer.sval != null) {
				words.add(tokenizer.sval);
			} else if (tokenizer.ttype == StreamTokenizer.TT_NUMBER) {
				words.add(String.valueOf(tokenizer.nval));
			} else {
				words.add(Character.toString((char) tokenizer.ttype));
			}
			tokenizer.nextToken();
		}
		return words;
	}

	/**
	 * Reads the key/value file at the path, in file order.
	 */
	public static Map<String, String> load(String filepath) throws FileNotFoundException {
		try (InputStream in = new FileInputStream(filepath)) {
			return readPairs(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			FileNotFoundException failure = new FileNotFoundException(filepath);
			failure.initCause(e);
			throw failure;
		}
	}

	/**
	 * Reads the key/value file into the store.
	 *
	 * @return the text of the file, or null when it could not be read (the failure is logged)
	 */
	public static String load(File file, PropertyStore store) {
		try {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			putAll(store, readPairs(new StringReader(text)));
			return text;
		} catch (IOException e) {
			Log.error(e, file.getPath());
			return null;
		}
	}

	/**
	 * Reads the key/value stream into the store; {@code source} names the stream in the log.
	 *
	 * @return the text of the stream, or null when it could not be read (the failure is logged)
	 */
	public static String load(InputStream in, PropertyStore store, String source) {
		try {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			putAll(store, readPairs(new StringReader(text)));
			return text;
		} catch (IOException e) {
			Log.error(e, source);
			return null;
		}
	}

	private static void putAll(PropertyStore store, Map<String, String> pairs) {
		for (Map.Entry<String, String> pair : pairs.entrySet()) {
			store.put(pair.getKey(), pair.getValue());
		}
	}

	/** The pairs of a properties text ({@code key=value}, {@code key: value} or {@code key value}), in text order. */
	private static Map<String, String> readPairs(Reader reader) throws IOException {
		Map<String, String> pairs = new LinkedHashMap<>();
		Properties properties = new Properties() {
			private static final long serialVersionUID = 1L;

			@Override
			public synchronized Object put(Object key, Object value) {
				pairs.put((String) key, (String) value);
				return super.put(key, value);
			}
		};
		properties.load(reader);
		return pairs;
	}

	/**
	 * Writes the object as JSON to the file.
	 *
	 * @return what the object's {@link JsonSerializable#writeTo} returned
	 */
	public static boolean write(Path path, JsonSerializable object) throws IOException {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		boolean written = object.writeTo(builder);
		try (Writer out = Files.newBufferedWriter(path, StandardCharsets.UTF_8);
				JsonWriter writer = Json.createWriter(out)) {
			writer.writeObject(builder.build());
		}
		return written;
	}

	/**
	 * Appends to the element a child element of the given name holding the text.
	 */
	public static Element appendElement(Document document, Element parent, String name, String text) {
		Element child = document.createElement(name);
		child.appendChild(document.createTextNode(text == null ? "" : text));
		parent.appendChild(child);
		return child;
	}

	/**
	 * The number in the text: a Long for a whole number, else a Double; {@code defaultValue} when
	 * the text is null or no number.
	 */
	public static Number parseNumber(String text, double defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		String trimmed = text.trim();
		try {
			return Long.valueOf(trimmed);
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(trimmed);
			} catch (NumberFormatException e2) {
				return defaultValue;
			}
		}
	}

	/** The number in the text, or 0 when it holds none. */
	public static Number parseNumber(String text) {
		return parseNumber(text, 0d);
	}

	/** The number in the text, or the default when the text is null, blank or no number. */
	public static Number orDefault(String text, double defaultValue) {
		if (text == null || text.trim().isEmpty()) {
			return defaultValue;
		}
		return parseNumber(text, defaultValue);
	}

	/**
	 * The number in the text.
	 *
	 * @throws NumberFormatException when the text is no number
	 * @throws IllegalArgumentException when it lies outside {@code [min, max]}
	 */
	public static Number parseInRange(String text, double min, double max) {
		double value = Double.parseDouble(text.trim());
		if (value < min || value > max) {
			throw new IllegalArgumentException(value + " [" + min + ", " + max + "]");
		}
		return value;
	}

	/** The whole number in the text, or the default. */
	public static Integer parseInteger(String text, Integer defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		try {
			return Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The whole number in the text, or the default. */
	public static Integer toInteger(String text, Integer defaultValue) {
		return parseInteger(text, defaultValue);
	}

	/** The whole number in the text, or null when it holds none. */
	public static Integer toInteger(String text) {
		return parseInteger(text, null);
	}

	/** The whole number in the text, or the default. */
	public static int parseInt(String text, int defaultValue) {
		return parseInteger(text, defaultValue).intValue();
	}

	/** The whole number in the text, or the default. */
	public static int parseOrDefault(String text, int defaultValue) {
		return parseInt(text, defaultValue);
	}

	/** The number in the text, or null when it holds none. */
	public static Double toDouble(String text) {
		if (!isNumeric(text)) {
			return null;
		}
		return Double.valueOf(text.trim());
	}

	/** Whether the text is a number. */
	public static boolean isNumeric(String text) {
		if (text == null) {
			return false;
		}
		try {
			Double.parseDouble(text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The value as a boolean: a Boolean as it is, the texts {@code true} and {@code false} in any
	 * case; null for anything else.
	 */
	public static Boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		if (Boolean.TRUE.toString().equalsIgnoreCase(text)) {
			return Boolean.TRUE;
		}
		if (Boolean.FALSE.toString().equalsIgnoreCase(text)) {
			return Boolean.FALSE;
		}
		return null;
	}

	/**
	 * The colour in the text: three or four components (0-255, or 0-1 when written with a
	 * point) separated by commas or blanks, or a number as {@link Color#decode} reads it.
	 *
	 * @throws NumberFormatException when the text is no colour
	 */
	public static Color parseColor(String text) {
		String trimmed = text.trim();
		String[] parts = trimmed.split("[,\\s]+");
		if (parts.length == 3 || parts.length == 4) {
			if (trimmed.indexOf('.') >= 0) {
				float[] c = new float[4];
				c[3] = 1f;
				for (int i = 0; i < parts.length; i++) {
					c[i] = Float.parseFloat(parts[i]);
				}
				return new Color(c[0], c[1], c[2], c[3]);
			}
			int[] c = new int[4];
			c[3] = 255;
			for (int i = 0; i < parts.length; i++) {
				c[i] = Integer.parseInt(parts[i]);
			}
			return new Color(c[0], c[1], c[2], c[3]);
		}
		return Color.decode(trimmed);
	}
}
