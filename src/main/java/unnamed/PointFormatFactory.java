/*
 * Builds the RecordList layouts the octree formats use. The default layout holds XYZ_MM_SIGNED
 * coordinates, a packed colour int and a source id. The configurable layout holds float
 * coordinates, one colour variant, storage-mode entries and optional quality, normal and extra
 * fields. The static initializer fills the label table first and only then resolves the default
 * layout through Bounds2.resolve with OctreeV1Format, because createDefaultFormat reads that
 * table.
 */
package unnamed;

import org.apache.logging.log4j.Logger;

public class PointFormatFactory {
	public static final RecordList defaultFormat;
	public static final Class<OctreeV1Format> wrapperClass;
	private static final String[] strings;
	
	public static RecordList createDefaultFormat() {
		RecordList list = new RecordList(-1, null);
		list.add(new VertexAttribute(RecordId.COORDS, 12, NumberFormat2.XYZ_MM_SIGNED, DefaultValues.DEFAULT, strings[6]));
		list.add(new VertexAttribute(RecordId.COLOR_IRGB, 4, NumberFormat2.UNSIGNED, DefaultValues.DEFAULT, strings[1]));
		list.add(new VertexAttribute(RecordId.SOURCE_ID, 4, NumberFormat2.UNSIGNED, DefaultValues.DEFAULT, strings[10]));
		return list;
	}
	public static RecordList createFormat(boolean includeQuality, int storageMode, boolean includeNormals, int colorMode) {
		// Leaves out the extra field by passing false for includeExtra.
		return createFormat(includeQuality, storageMode, includeNormals, false, colorMode);
	}
	public static RecordList createFormat(boolean includeQuality, int storageMode, boolean includeNormals, boolean includeExtra, int colorMode) {
		Logger log = Log.LOG;
		log.debug(strings[7]);
		RecordList list = new RecordList(-1);
		// Coordinates are always the first entry and always float XYZ.
		list.add(new VertexAttribute(RecordId.COORDS, 12, NumberFormat2.XYZ_FLOAT_MOTOR, DefaultValues.DEFAULT, strings[11]));
		// colorMode 1 adds a one-byte intensity, 3 adds three-byte RGB and 4 adds a four-byte
		// packed colour; any other value, such as 2, is logged as an error, and the layout is
		// still returned without a colour field.
		switch (colorMode) {
			case 1: {
				list.add(new VertexAttribute(RecordId.COLOR_INTENSITY, 1, NumberFormat2.UNSIGNED, DefaultValues.DEFAULT, strings[0]));
				break;
			}
			case 3: {
				list.add(new VertexAttribute(RecordId.COLOR_RGB, 3, NumberFormat2.UNSIGNED, DefaultValues.DEFAULT, strings[3]));
				break;
			}
			case 4: {
				list.add(new VertexAttribute(RecordId.COLOR_IRGB, 4, NumberFormat2.UNSIGNED, DefaultValues.DEFAULT, strings[8]));
				break;
			}
			default: {
				log.error(strings[5] + colorMode + strings[4]);
			}
		}
		// Storage entries go after colour and before the optional fields, so writePoint writes
		// coordinates, colour, storage, quality, normal, then extra.
		StorageKind.apply(list, storageMode);
		if (includeQuality) {
			list.add(new VertexAttribute(RecordId.QUALITY_V1, 1, NumberFormat2.UNSIGNED, DefaultValues.DEFAULT, strings[12]));
		}
		if (includeNormals) {
			list.add(new VertexAttribute(RecordId.NORMAL, 4, NumberFormat2.GENERIC, DefaultValues.DEFAULT, strings[2]));
		}
		if (includeExtra) {
			// The extra field uses type id 0 and the six-argument constructor with a trailing
			// null.
			list.add(new VertexAttribute((byte)0, 4, NumberFormat2.GENERIC, DefaultValues.DEFAULT, strings[9], null));
		}
		return list;
	}
	static {
		// Each packed segment is cut into chunks: the first chunk's length is preset, and the char
		// right after each chunk gives the next chunk's length. Offset starts at -1 so the first
		// increment lands on 0, and each later increment steps over that length char.
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 9;
		int offset = -1;
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else do {
			offset++;
			decoded[count++] = decode(packed.substring(offset, offset + chunkLength).toCharArray(), 103);
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
			}
		} while (offset < packedLength);
		packed = "";
		packedLength = packed.length();
		chunkLength = 3;
		offset = -1;
		// count carries on from the first segment, so these entries fill the slots after it in the
		// same table.
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else do {
			offset++;
			decoded[count++] = decode(packed.substring(offset, offset + chunkLength).toCharArray(), 99);
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
			}
		} while (offset < packedLength);
		strings = decoded;
		// Must follow the assignment of strings, since createDefaultFormat indexes it; the layout
		// is taken from the first element that resolve returns.
		defaultFormat = Bounds2.resolve(createDefaultFormat(), 0, OctreeV1Format.class)[0].getFormat();
		wrapperClass = OctreeV1Format.class;
	}
	
	// Decodes an obfuscated string constant with the given key.
	private static String decode(char[] chars, int key) {
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0: {
				mask = 65;
				break;
			}
			case 1: {
				mask = 87;
				break;
			}
			case 2: {
				mask = 103;
				break;
			}
			case 3: {
				mask = 40;
				break;
			}
			case 4: {
				mask = 63;
				break;
			}
			case 5: {
				mask = 77;
				break;
			}
			default: {
				mask = 103;
				break;
			}
			}
			chars[index] = (char)(chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
