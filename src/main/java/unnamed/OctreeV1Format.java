package unnamed;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Spliterator;

public class OctreeV1Format implements PointDecoder {
	private final SpatialTile transform;
	private final RecordList format;
	private static final String errorText;
	@Override
	public RecordList getFormat() {
		return format;
	}
	public OctreeV1Format(RecordList format) {
		this(null, format);
	}
	public OctreeV1Format(SpatialTile transform, RecordList format) {
		this.transform = transform;
		this.format = format;
	}
	@Override
	public SpatialTile getTransform() {
		return transform;
	}
	@Override
	public PointDecoder withTransform(SpatialTile newTransform) {
		return new OctreeV1Format(newTransform, format);
	}
	@Override
	public boolean hasNormals() {
		if (format == null || format.getEntries() == null) {
			return false;
		}
		return format.getEntries().stream().anyMatch(entry -> entry.getType() == RecordId.NORMAL);
	}
	@Override
	public boolean hasFlags() {
		if (format == null || format.getEntries() == null) {
			return false;
		}
		return format.getEntries().stream().anyMatch(entry -> entry.getType() == RecordId.FLAG);
	}
	@Override
	public int getRecordSize() {
		int size = format.getTotal();
		if (size <= 0) {
			Log.LOG.error(errorText);
		}
		return size;
	}
	@Override
	public Iterator<Point2> iterate(int index, ByteBuffer buffer) {
		return PointRecord.iterate(index, buffer, this);
	}
	@Override
	public Spliterator<Point2> spliterator(ByteBuffer buffer) {
		Iterator<Point2> iterator = iterate(1, buffer);
		return new BufferSpliterator(this, iterator, buffer);
	}
	@Override
	public Config3 getType() {
		return Config3.OCTREE_V1;
	}
	@Override
	public PointDecoder getExtendedFormat() {
		return new ExtendedOctreeFormat(this, getTransform());
	}
	@Override
	public boolean isLegacyHeader() {
		return false;
	}
	
	static {
		errorText = decode("".toCharArray(), 12);
	}
	
	// Decodes an obfuscated string constant with the given key.
	private static String decode(char[] chars, int key) {
		if (chars.length == 0) return "";
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0: {
				mask = 98;
				break;
			}
			case 1: {
				mask = 62;
				break;
			}
			case 2: {
				mask = 63;
				break;
			}
			case 3: {
				mask = 23;
				break;
			}
			case 4: {
				mask = 3;
				break;
			}
			case 5: {
				mask = 46;
				break;
			}
			default: {
				mask = 66;
				break;
			}
			}
			chars[index] = (char)(chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
