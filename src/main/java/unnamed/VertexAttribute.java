package unnamed;

import app.image.FilterType;
import app.image.FormatVersion;
import geometry.MutablePoint3d;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.ToLongFunction;

/**
 * Describes a per-point attribute and builds decoders for its encoded values.
 */
public class VertexAttribute extends DataCodec {

	/** 
	 * Which kind of data this attribute represents
	 */
	protected RecordId type = RecordId.UNDEFINED;
	
	/**
	 * Flag value of this attribute.
	 * A value of -1 indicates that the flag is not used for this attribute.
	 */
	protected byte flag = (byte) -1;
	
	/**
	 * Optional integer to string mappings for point values.
	 */
	protected Map<Integer, String> names = new HashMap<>();
	
	/**
	 * Optional value-range for the attribute.
	 */
	private DefaultValues range = new DefaultValues();

	//------------------------------------------------------------------
	
	/**
	 * @return the attribute type
	 */
	public RecordId getType() {
		return type;
	}


	/**
	 * @return the header flag
	 */
	public byte getFlag() {
		return flag;
	}


	/**
	 * @return the names
	 */
	public Map<Integer, String> getNames() {
		return names;
	}


	/**
	 * Returns the internal label in {@link #names} mapped by the provided identifier.
	 * @return the mapped label or <code>null</code> if the identifier does not exist in {@link #names}
	 */
	public String getName(int id) {
		return names.get(id);
	}


	/**
	 * @return the default value range
	 */
	public DefaultValues getRange() {
		return range;
	}

	//------------------------------------------------------------------
	
	@Override
	public String toString() {
		return String.format(MSG[3], getLabel(), getSize(), getKind(), getType(), getFlag(), getRange());
	}


	public VertexAttribute(DataInputStream dis) throws IOException {
		read(dis);
	}


	/**
	 * Main constructor
	 */
	public VertexAttribute(RecordId type, int size, NumberFormat2 kind, DefaultValues range, String label) {
		init(type, size, kind, (byte) -1, range, label, null);
	}


	/**
	 * Constructor for an attribute without explicit naming
	 */
	public VertexAttribute(RecordId type, int size, NumberFormat2 kind, DefaultValues range) {
		init(type, size, kind, (byte) -1, range, null, null);
	}


	/**
	 * Constructor for an attribute without explicit naming and no specified default range
	 */
	public VertexAttribute(RecordId type, int size, NumberFormat2 kind) {
		init(type, size, kind, (byte) -1, null, null, null);
	}


	/**
	 * Constructor for attributes of type {@link RecordId#FLAG}
	 */
	public VertexAttribute(byte flag, int size, NumberFormat2 kind, DefaultValues range, String label, Map<Integer, String> names) {
		init(RecordId.FLAG, size, kind, flag, range, label, names);
	}


	@SuppressWarnings("java:S107")
	private void init(RecordId type, int size, NumberFormat2 kind, byte flag, DefaultValues range, String label, Map<Integer, String> names) {
		this.type = type;
		this.size = size;
		this.kind = kind;
		setFlag(flag);
		this.label = label;
		this.names = names;
		this.range = range;
	}


	public boolean setFlag(byte flag) {
		if (getType()==RecordId.FLAG && flag>=0) {
			this.flag = flag;
			return true;
		}
		this.flag = (byte) -1;
		return false;
	}


	public void setNames(Map<Integer, String> names) {
		this.names = names;
	}


	//------------------------------------------------------------------

	private static final String[] MSG;

	static {
		String[] messages = new String[4];
		int count = decodeSegments(messages, 0, "", '7', 9);
		decodeSegments(messages, count, "", '\u000f', 44);
		MSG = messages;
	}


	/**
	 * Splits length-prefixed segments out of the data and XOR-decodes each one into the target array.
	 * @return the next free index in the target array
	 */
	private static int decodeSegments(String[] target, int count, String data, int firstLength, int key) {
		if (data.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ keyAt(index % 7)));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}


	private static int keyAt(int position) {
		switch (position) {
		case 0: return 56;
		case 1: return 2;
		case 2: return 51;
		case 3: return 50;
		case 4: return 29;
		case 5: return 96;
		default: return 13;
		}
	}


	@Override
	public int write(DataOutputStream dos) throws IOException {
		dos.writeShort(type.getCode());
		dos.writeShort(kind.getCode());
		dos.writeInt(size);
		dos.writeInt(range.getMin());
		dos.writeInt(range.getMax());
		dos.write(flag);
		return 17 + writeShortString(dos, label) + writeNames(dos);
	}


	@Override
	public void read(DataInputStream dis) throws IOException {
		type = RecordId.fromCode(dis.readShort());
		kind = NumberFormat2.fromCode(dis.readShort());

		size = dis.readInt();

		range = new DefaultValues(dis.readInt(), dis.readInt());

		flag = (byte) dis.read();

		label = readShortString(dis);

		readNames(dis);
	}


	//------------------------------------------------------------------

	private void readNames(DataInputStream dis) throws IOException {
		names = null;
		short nB = dis.readShort();
		names = new HashMap<>();
		if (nB <= 0) return;

		for (int n = 0; n<nB; n++) {
			Integer key = (int) dis.readShort();
			names.put(key, readShortString(dis));
		}
	}


	private int writeNames(DataOutputStream dos) throws IOException {
		short nB = (names==null) ? 0 : (short) names.values().size();
		dos.writeShort(nB);
		int i = 2;	// bytes written for the count
		if (nB <= 0) return i;

		for (Map.Entry<Integer, String> entry : names.entrySet()) {
			dos.writeShort(entry.getKey());
			i += 2 + writeShortString(dos, entry.getValue());
		}
		return i;
	}


	/**
	 * Reading a single value from a stream is not supported.
	 * @throws UnsupportedException always
	 */
	@SuppressWarnings("static-method")
	public boolean readValue(@SuppressWarnings("unused") DataInputStream dis, @SuppressWarnings("unused") IntersectionResult pnt) {
		throw new UnsupportedException();
	}


	//------------------------------------------------------------------

	public boolean decodeValue(@SuppressWarnings("unused") ByteBuffer buffer, @SuppressWarnings("unused") IntersectionResult ref) {
		throw new UnsupportedException();
	}


	public BufferPredicate createDecoder(SpatialTile tile) {
		final int size = getSize();	// short access to the attributes encoding length
		final BufferPredicate emptyDecoder = (buffer, ref) -> {
			buffer.position(buffer.position()+size);
			return false;
		};
		Map<Byte, FilterType> filters = FilterType.valuesFor(FormatVersion.FORMAT_V1, getKind());
		switch (getType()) {
		case UNDEFINED: return emptyDecoder;
		case IGNORE: return emptyDecoder;
		case COORDS: return createFloatDecoder(tile);
		case FLAG: {
			final ToLongFunction<ByteBuffer> reader = signedReaderForSize(getSize());
			return (buffer, ref) -> {
				ref.setValue(reader.applyAsLong(buffer), getFlag());
				return true;
			};
		}
		case FLAG_DIST: return (buffer, ref) -> {
			ref.setFloat(buffer.getFloat());
			return true;
		};
		case COLOR_INTENSITY: return (buffer, ref) -> {
			byte b = buffer.get();
			ref.setBytes4(b, b, b, b);
			return true;
		};
		case COLOR_RGB: return (buffer, ref) -> {
			ref.setBytes4((byte) -1, buffer.get(), buffer.get(), buffer.get());
			return true;
		};
		case COLOR_IRGB: return (buffer, ref) -> {
			ref.setUInt(buffer.getInt());
			return true;
		};
		case COLOR_I: // fall through
		case COLOR_R: // fall through
		case COLOR_G: // fall through
		case COLOR_B: {
			final Channel channel = channelFor(getType());
			return (buffer, ref) -> {
				ref.setUInt(ImageUtil.lookup(ref.getData(), channel, buffer.get()));
				return true;
			};
		}
		case NORMAL: 
			if (getKind() == NumberFormat2.GENERIC) {
				return (buffer, ref) -> {
					ref.setInt(buffer.getInt());
					return true;
				};
			}
			return emptyDecoder;
		case SOURCE_ID: {
			final ToLongFunction<ByteBuffer> reader = unsignedReaderForSize(size);
			return (buffer, ref) -> {
				ref.setIndex((int) reader.applyAsLong(buffer));
				return true;
			};
		}
		case QUALITY_V1:  return (buffer, ref) -> {
			ref.setKind(filters.getOrDefault(buffer.get(), FilterType.UNDEFINED));
			return true;
		};
		default:
			return emptyDecoder;
		}
	}


	private BufferPredicate createFloatDecoder(SpatialTile tile) {
		final MutablePoint3d originPoint = tile.getCenter(false);
		final float dataSize = (float) tile.getStats(false).getSizeTracker();
		final float dataShift = dataSize*0.5f;

		final float dX = originPoint.getXFloat();
		final float dY = originPoint.getYFloat();
		final float dZ = originPoint.getZFloat();

		switch (getKind()) {
        case FLOATING: // fall through
        case XYZ_FLOAT_MOTOR:  return (buffer, ref) -> {
			ref.setVector(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
			return true;
		};
        case XYZ_MM_MOTOR: {
			final ToLongFunction<ByteBuffer> reader = signedReaderForSize(getSize()/3);
			return (buffer, ref) -> {
				ref.setVector(reader.applyAsLong(buffer)/1000f, reader.applyAsLong(buffer)/1000f, reader.applyAsLong(buffer)/1000f);
				return true;
			};
		}
        case XYZ_MM_SIGNED: {
        	final ToLongFunction<ByteBuffer> reader = signedReaderForSize(getSize()/3);
			return (buffer, ref) -> {
				long x = reader.applyAsLong(buffer);
				long y = reader.applyAsLong(buffer);
				ref.setVector(-x/1000f, reader.applyAsLong(buffer)/1000f, y/1000f);
				return true;
			};
        }
        case XYZ_CENTERED_MOTOR: {
			final int bytes = getSize()/3;
			final ToLongFunction<ByteBuffer> reader = signedReaderForSize(bytes);
			final float last  = dataSize/(1L<<bytes*8);
			return (buffer, ref) -> {
				ref.setVector(reader.applyAsLong(buffer)*last + dX, reader.applyAsLong(buffer)*last + dY, reader.applyAsLong(buffer)*last + dZ);
				return true;
			};
		}
        case XYZ_CENTERED_MOTOR_FLEX: {
			final int size = getSize();
			final int offset = size*8/3;
			final long ratio = 1L<<offset;
			final float unitSize  = dataSize/ratio;
			final long  mask = ratio - 1;

			final byte[] valueBytes = new byte[size];
			final float[] values = {0, 0, 0};

			return (buffer, ref) -> {
				buffer.get(valueBytes);
				long data = CollectionUtil.bytesToLong(valueBytes, size);
				for (int index = 2; index >=0; index--) {
					values[index] = (0.5f + (data&mask)) * unitSize - dataShift;
					data = data >> offset;
				}
				ref.setVector(values[0]+dX, values[1]+dY, values[2]+dZ);
				return true;
			};
		}
        default: throw new IllegalArgumentException(MSG[2]);
		}
	}

	//------------------------------------------------------------------

	private static ToLongFunction<ByteBuffer> signedReaderForSize(int bytes) {
		switch (bytes) {
		case 1: return ByteBuffer::get;
		case 2: return ByteBuffer::getShort;
		case 4: return ByteBuffer::getInt;
		case 8: return ByteBuffer::getLong;
		default: throw new IllegalArgumentException(MSG[1]+bytes);
		}
	}


	private static ToLongFunction<ByteBuffer> unsignedReaderForSize(int bytes) {
		// 1 and 2 byte values are masked to their unsigned range
		switch (bytes) {
		case 1: return (buffer) -> buffer.get() & 0xff;
		case 2: return (buffer) -> buffer.getShort() & 0xffff;
		case 4: return (buffer) -> buffer.getInt() & 0xffffffff;
		default: throw new IllegalArgumentException(MSG[0]+bytes);
		}
	}


	private static Channel channelFor(RecordId atype) {
		switch (atype) {
        case COLOR_R: return Channel.RED;
        case COLOR_G: return Channel.GREEN;
        case COLOR_B: return Channel.BLUE;
        case COLOR_I: return Channel.ALPHA;
        default: throw new IllegalStateException();
		}
	}

}
