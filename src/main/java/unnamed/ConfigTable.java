/*
 * Builds a table of twenty strings once, in the static initializer, and exposes them through key
 * fields and getters. It also holds a version pair and a few mutable flags. buildFlags turns a
 * ChangeSource into thirteen numbered boolean flags: it maps the source through getOrdinalMap to a
 * case number, then overwrites an all-true baseline for that case. The ordinal map is built lazily
 * and cached in a volatile field. The key fields and token getters read fixed slots of the same
 * strings array, so they hold their values only after class initialization has finished.
 */
package unnamed;

import java.util.Arrays;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import annotations2.TypeUseAnnotation;

/**
 * Every member is static, so no instance is needed; the protected constructor still permits
 * subclasses.
 */
public class ConfigTable {

	/** The character set of the text files the program reads and writes. */
	public static final Charset CHARSET = StandardCharsets.UTF_8;
	/** The name of {@link #CHARSET}. */
	public static final String ENCODING = CHARSET.name();


	/**
	 * Set to true by the static initializer.
	 */
	@Deprecated
	protected static boolean legacyFlag;

	/**
	 * Both keyName and keyAlias take slot 12, which is the same string that getTokenOne returns.
	 */
	private static final String keyName;
	private static final String keyAlias;
	/**
	 * These two constants build pair as Version4(1, 3) in the static initializer.
	 */
	private static final int primaryCode = 1;
	private static final int secondaryCode = 3;
	private static final Version4 pair;
	private static final String headerKey;
	public static final String footerKey;
	public static final String iconKey;
	public static final String titleKey;
	public static final String sizeKey;
	public static final String typeKey;
	public static final String colorKey;
	public static final String lengthKey;
	public static final String rootKey;
	public static final String pathKey;
	/**
	 * Starts false from the static initializer and can be changed by any caller.
	 */
	public static boolean enabled;

	/**
	 * tokenA is slot 1, returned by defaultSeparator; tokenB and tokenC are slots 16 and 13.
	 */
	private static final @TypeUseAnnotation String tokenA;
	private static final @TypeUseAnnotation String tokenB;
	private static final @TypeUseAnnotation String tokenC;

	public static String label;
	/**
	 * Maps a ChangeSource ordinal to a buildFlags case number, and stays null until the first
	 * getOrdinalMap call. Threads that race may each build a map, but every map they build has the
	 * same contents.
	 */
	private static volatile int[] ordinalCache;

	@Deprecated
	public static void setLegacyFlag(boolean newLegacyFlag) {
		legacyFlag = newLegacyFlag;
	}

	@Deprecated
	public static boolean getLegacyFlag() {
		return legacyFlag;
	}

	public static Version4 getPair() {
		return pair;
	}

	/**
	 * Returns null when both major and minor parse to 0, so a key that parses as 0.0 yields null,
	 * while 1.3 is returned unchanged.
	 */
	public static Version4 parse(String key) {
		// This local hides the static field pair, which is left untouched.
		Version4 pair = Version4.parse(key);
		return pair.major == 0 && pair.minor == 0 ? null : pair;
	}

	protected ConfigTable() {
	}

	/**
	 * Returns slot 12, the same string as keyName and keyAlias.
	 */
	public static @TypeUseAnnotation String getTokenOne() {
		return strings[12];
	}

	public static @TypeUseAnnotation String getTokenTwo() {
		return strings[11];
	}

	public static @TypeUseAnnotation String getTokenThree() {
		return strings[10];
	}

	public static @TypeUseAnnotation String getTokenFour() {
		return strings[14];
	}

	public static @TypeUseAnnotation String getTokenFive() {
		return strings[18];
	}

	public static String getTokenSix() {
		return strings[9];
	}

	/** The separator of the fields of a line in the files of metadata records. */
	public static String defaultSeparator() {
		return tokenA;
	}

	/**
	 * Returns a store keyed 1 to 13, with every key set; only the case chosen for the source and
	 * whether settings is null decide the values.
	 */
	public static PropertyStore buildFlags(ChangeSource source) {
		PropertyStore flags = new PropertyStore();

		// settings is only tested against null, to choose between returning early and falling into
		// the next case.
		Settings4[] settings = FileUtil.getSettings();
		// This all-true baseline is returned unchanged for case 1 and for sources that map to 0
		// and so hit default.
		flags.put(1, true);
		flags.put(2, true);
		flags.put(3, true);
		flags.put(4, true);
		flags.put(5, true);
		flags.put(6, true);
		flags.put(7, true);
		flags.put(8, true);
		flags.put(9, true);
		flags.put(10, true);
		flags.put(11, true);
		flags.put(12, true);
		flags.put(13, true);
		// For example, NULL maps to 1 and returns all true, while Subscriptions maps to 2.
		switch (getOrdinalMap()[source.ordinal()]) {
			default:
				break;

			case 1:
				return flags;

			case 2:
				flags.put(1, false);
				flags.put(2, false);
				flags.put(3, true);
				flags.put(4, false);
				flags.put(5, true);
				flags.put(6, true);
				flags.put(7, true);
				flags.put(8, false);
				flags.put(9, false);
				flags.put(10, false);
				flags.put(11, true);
				flags.put(12, false);
				flags.put(13, false);
				// When settings is not null there is no break, so control falls through cases 3,
				// 4, 11, 5, 6, 7, 8, 9 and ends at 10. Case 10's values therefore win; for
				// instance, Subscriptions then ends with only flags 1 and 8 false.
				if (settings == null) {
					return flags;
				}
			case 3:
				flags.put(1, false);
				flags.put(2, false);
				flags.put(3, true);
				flags.put(4, false);
				flags.put(5, true);
				flags.put(6, true);
				flags.put(7, true);
				flags.put(8, false);
				flags.put(9, false);
				flags.put(10, false);
				flags.put(11, true);
				flags.put(12, false);
				flags.put(13, true);
				if (settings == null) {
					return flags;
				}
			case 4:
				flags.put(1, false);
				flags.put(2, false);
				flags.put(3, true);
				flags.put(4, false);
				flags.put(5, false);
				flags.put(6, false);
				flags.put(7, true);
				flags.put(8, false);
				flags.put(9, false);
				flags.put(10, false);
				flags.put(11, true);
				flags.put(12, false);
				flags.put(13, false);
				if (settings == null) {
					return flags;
				}
			case 11:
				flags.put(1, false);
				flags.put(2, false);
				flags.put(3, false);
				flags.put(4, true);
				flags.put(5, true);
				flags.put(6, false);
				flags.put(7, true);
				flags.put(8, true);
				flags.put(9, true);
				flags.put(10, false);
				flags.put(11, true);
				flags.put(12, false);
				flags.put(13, false);
				if (settings == null) {
					return flags;
				}
			case 5:
				flags.put(1, false);
				flags.put(2, false);
				flags.put(3, true);
				flags.put(4, false);
				flags.put(5, false);
				flags.put(6, false);
				flags.put(7, false);
				flags.put(8, false);
				flags.put(9, false);
				flags.put(10, false);
				flags.put(11, false);
				flags.put(12, false);
				flags.put(13, false);
				if (settings == null) {
					return flags;
				}
			case 6:
				flags.put(1, false);
				flags.put(2, true);
				flags.put(3, true);
				flags.put(4, false);
				flags.put(5, true);
				flags.put(6, true);
				flags.put(7, true);
				flags.put(8, false);
				flags.put(9, true);
				flags.put(10, true);
				flags.put(11, true);
				flags.put(12, true);
				flags.put(13, true);
				if (settings == null) {
					return flags;
				}
			case 7:
				flags.put(1, false);
				flags.put(2, false);
				flags.put(3, false);
				flags.put(4, false);
				flags.put(5, true);
				flags.put(6, false);
				flags.put(7, false);
				flags.put(8, false);
				flags.put(9, false);
				flags.put(10, false);
				flags.put(11, false);
				flags.put(12, false);
				flags.put(13, false);
				if (settings == null) {
					return flags;
				}
			case 8:
				flags.put(1, false);
				flags.put(2, false);
				flags.put(3, false);
				flags.put(4, false);
				flags.put(5, false);
				flags.put(6, false);
				flags.put(7, false);
				flags.put(8, false);
				flags.put(9, false);
				flags.put(10, false);
				flags.put(11, false);
				flags.put(12, false);
				flags.put(13, false);
				if (settings == null) {
					return flags;
				}
			// Case 9 changes nothing itself; with settings present it reaches case 10's values.
			case 9:
				if (settings == null) {
					return flags;
				}
			// Every non-null-settings path from cases 2 to 10 ends here: flags 1 and 8 false, all
			// others true.
			case 10:
				flags.put(1, false);
				flags.put(2, true);
				flags.put(3, true);
				flags.put(4, true);
				flags.put(5, true);
				flags.put(6, true);
				flags.put(7, true);
				flags.put(8, false);
				flags.put(9, true);
				flags.put(10, true);
				flags.put(11, true);
				flags.put(12, true);
				flags.put(13, true);
				break;
		}

		return flags;
	}

	/**
	 * Returns the cached map if there is one, otherwise builds it and caches it.
	 */
	static int[] getOrdinalMap() {
		try {
			int[] map = ordinalCache;
			if (map != null) return map;
		} catch (NoSuchFieldError e) {
			// passThrough returns the error unchanged, so it is rethrown here.
			throw passThrough(e);
		}

		// Sized by the current constants; slots left unset stay 0, which sends that source to
		// buildFlags' default branch.
		int[] newMap = new int[ChangeSource.values().length];
		// Each lookup has its own try, so a missing constant leaves only its own slot at 0 and the
		// rest are still filled.
		try {
			newMap[ChangeSource.AutoloadFiles.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			newMap[ChangeSource.ConnectedImports.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			newMap[ChangeSource.DacElements.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			newMap[ChangeSource.ImportedFiles.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			newMap[ChangeSource.NULL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			newMap[ChangeSource.PlanningImports.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			newMap[ChangeSource.RecycleBin.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			newMap[ChangeSource.Subscriptions.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			newMap[ChangeSource.TagElements.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			newMap[ChangeSource.ValidationProcess.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			newMap[ChangeSource.ViewportObjects.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		// The cache is written only after the map is fully filled, so readers never see it
		// half-built.
		ordinalCache = newMap;
		return newMap;
	}

	/**
	 * Twenty slots, indexed 0 to 19 by the key fields and getters.
	 */
	private static final String[] strings;

	private static NoSuchFieldError passThrough(NoSuchFieldError noSuchFieldError) {
		return noSuchFieldError;
	}

	static {
		// Decodes the string table from two XOR-encoded blobs of length-prefixed chunks
		String[] array_of_strings = new String[20];
		int count = 0;
		String string = "";
		int string_length = string.length();
		// chunkLength and key are the starting values for the first text; string_index starts at
		// -1 because each pass first steps over a length character.
		int chunkLength = 18;
		int string_index = -1;
		int key = 124;
		boolean secondBlob = false;
		if (string.isEmpty()) Arrays.fill(array_of_strings, ""); else while (true) {
			string_index++;
			// Takes chunkLength characters, starting just past the length character.
			char[] string_chars = string.substring(string_index, string_index + chunkLength).toCharArray();
			int charCount = string_chars.length;
			int index = 0;
			do {
				int slot = index % 7;
				// The mask cycles through seven values by character position, and each is combined
				// with key before the character is changed.
				int mask = slot == 0 ? 29 : (slot == 1 ? 3 : (slot == 2 ? 30 : (slot == 3 ? 112 : (slot == 4 ? 70 : (slot == 5 ? 8 : 62)))));
				string_chars[index] = (char)(string_chars[index] ^ (key ^ mask));
				++index;
			} while (charCount > index);
			array_of_strings[count++] = new String(string_chars).intern();
			// After a chunk, the next character, if any, gives the next chunk's length. When the
			// first text runs out, the second is loaded with its own length and key; when that one
			// ends, the loop stops.
			if ((string_index += chunkLength) < string_length) {
				chunkLength = string.charAt(string_index);
				continue;
			}
			if (secondBlob) {
				break;
			}
			string = "";
			string_length = string.length();
			chunkLength = 25;
			string_index = -1;
			key = 43;
			secondBlob = true;
		}
		strings = array_of_strings;
		// Each key field is bound to a fixed slot after the table is complete; slot 12 is shared
		// by keyName and keyAlias.
		sizeKey = strings[5];
		colorKey = strings[3];
		lengthKey = strings[6];
		headerKey = strings[4];
		titleKey = strings[8];
		tokenC = strings[13];
		tokenB = strings[16];
		iconKey = strings[17];
		tokenA = strings[1];
		keyAlias = strings[12];
		footerKey = strings[19];
		typeKey = strings[2];
		pathKey = strings[7];
		rootKey = strings[0];
		keyName = strings[12];
		legacyFlag = true;
		// pair is built here from the constants 1 and 3.
		pair = new Version4(primaryCode, secondaryCode);
		enabled = false;
		label = strings[15];
	}
}
