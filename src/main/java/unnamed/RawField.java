/*
 * Describes one field of a binary record taken from an XML element, and turns a ByteBuffer holding
 * that field's data into a column that is read lazily. The constructor reads the type name and an
 * optional bias, then reads the bit width, offset, count, scale and text value that each type
 * needs. decode uses typeName and bitWidth to choose how raw words are read. Widths of 8, 16, 32
 * or 64 bits give a LazyColumn that maps each value through applyScale. Other widths give a
 * PackedColumn, which can carry leftover bits over from the previous column.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.function.Supplier;

import org.w3c.dom.Element;

class RawField {
	String tag;

	private String typeName;
	private int bitWidth = 0;
	double scale = 1.0;
	long offset;
	long count;

	private double bias;
	private boolean negative;

	private Number value;
	
	public RawField(Element xml) {
		// These defaults stay in place when the element lacks the first required attribute, giving
		// a field with value 0 and bitWidth 0.
		offset = count = 0;bias = 0.0;negative = false;
		tag = xml.getNodeName();
		value = 0;
		if(!xml.hasAttribute(STRINGS[1])) return;
		typeName = xml.getAttribute(STRINGS[11]);
		String text = xml.getTextContent();

		if (xml.hasAttribute(STRINGS[16]))
			bias = Double.valueOf(xml.getAttribute(STRINGS[15]));

		if (typeName.equals(STRINGS[20])) {
			// Floating-point branch: a recognised precision picks 32 or 64 bits; an unknown one is
			// logged and falls back to 64, as does a missing precision.
			if (xml.hasAttribute(STRINGS[9])) {
				String precision = xml.getAttribute(STRINGS[8]);
				if (precision.equals(STRINGS[0]))
					bitWidth = 32; else if (precision.equals(STRINGS[19]))
					bitWidth = 64; else {
						bitWidth = 64;
						Log.LOG.warn(STRINGS[18] + precision);
					}
			} else
				bitWidth = 64;
			
			value = BinaryUtil.parseNumber(text, tag+STRINGS[13],false);
			negative = true;
			return;

		} else if (typeName.equals(STRINGS[7])) {
			if (xml.hasAttribute(STRINGS[17]) && xml.hasAttribute(STRINGS[2])) {
				offset = Long.parseLong(xml.getAttribute(STRINGS[12]));
				count  = Long.parseLong(xml.getAttribute(STRINGS[4]));
				// The width comes from the offset/count range, and decode switches on this width.
				bitWidth = BinaryUtil.bitsNeeded(offset, count);
				if (Long.parseLong(xml.getAttribute(STRINGS[12])) < 0)
					negative = true;
			}
			// Empty or missing text leaves value at its default of 0.
			if (text != null && text.length() > 0)
				value = Long.parseLong(text);
			return;

		} else if (typeName.equals(STRINGS[23])) {
			// This branch needs all three attributes; without them it logs the element and keeps
			// the defaults.
			if (xml.hasAttribute(STRINGS[12]) && xml.hasAttribute(STRINGS[4]) && xml.hasAttribute(STRINGS[6])) {
				offset = Long.parseLong(xml.getAttribute(STRINGS[12]));
				count  = Long.parseLong(xml.getAttribute(STRINGS[4]));
				if (offset < 0)
					negative = true;
				scale = Double.parseDouble(xml.getAttribute(STRINGS[5]));
				bitWidth = BinaryUtil.bitsNeeded(offset, count);
				if (text != null && text.length() > 0)
					value = (bias * Long.parseLong(text)) * scale;
				return;
			}
			Log.LOG.warn(STRINGS[21] + xml.toString());
			return;

		} else {
			Log.LOG.warn(STRINGS[10] + typeName);
			return;
		}
	}
	
	/**
	 * The AssertionError below is thrown only when assertions are enabled for BinaryUtil;
	 * otherwise decode returns null for an unsupported float width.
	 */
	static final boolean assertionsDisabled = !BinaryUtil.class.desiredAssertionStatus();
	public LazyColumn decode(ByteBuffer buffer,LazyColumn previous) throws IOException {
		if (typeName.equals(STRINGS[22])) {
			if (bitWidth == 32) {
				// The column length is the capacity of the view buffer, so 40 bytes give 10 floats
				// or 5 doubles.
				final FloatBuffer floats=buffer.asFloatBuffer();
				return new LazyColumn(() -> applyScale(floats.get()), floats.capacity());
			}
			if (bitWidth == 64) {
				final DoubleBuffer doubles=buffer.asDoubleBuffer();
				return new LazyColumn(() -> applyScale(doubles.get()), doubles.capacity());
			}
			if (!assertionsDisabled)
				throw new AssertionError(STRINGS[3]);
			return null;
		}
		// Any type name other than these two integer kinds yields no column.
		if (!typeName.equals(STRINGS[14]) && !typeName.equals(STRINGS[24]))
			return null;

		Supplier<Number> reader;
		int length;

		switch (bitWidth) {
		case 8:
			// The masks read bytes and shorts as unsigned, so byte 0xFF becomes 255, not -1;
			// 32-bit ints are widened through toUnsignedLong for the same reason.
			reader=()-> buffer.get() & 0xff;
			length=buffer.limit();
			break;
		case 16: {
			// order() changes the shared buffer itself, so later views of this buffer also read
			// little-endian.
			final ShortBuffer shorts=buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			reader=()-> shorts.get() & 0xffff;
			length=shorts.limit();
			break;
		}
		case 32: {
			final IntBuffer ints=buffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
			reader=()-> Integer.toUnsignedLong(ints.get());
			length=ints.limit();
			break;
		}
		case 64: {
			final LongBuffer longs=buffer.asLongBuffer();
			reader=()-> longs.get();
			length=longs.limit();
			break;
		}
		default: {
			// values are packed at an odd bit width: read whole words of the next wider size
			Supplier<Number> wordReader;
			int wordBits;
			if (bitWidth < 8) {
				wordReader=()-> buffer.get() & 0xff;wordBits=8;
			} else if (bitWidth < 16) {
				final ShortBuffer shorts=buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
				wordReader=()-> shorts.get() & 0xffff;wordBits=16;
			} else if (bitWidth < 32) {
				final IntBuffer ints=buffer.asIntBuffer();
				wordReader=()-> ints.get() & ~0;wordBits=32;
			} else {
				final LongBuffer longs=buffer.asLongBuffer();
				// Turning the word into a BigInteger through an unsigned string keeps a set top
				// bit from reading as negative.
				wordReader=()->new BigInteger(Long.toUnsignedString(longs.get()));
				wordBits=64;
			}
			PackedColumn previousPacked = null;
			int valueCount;
			if (previous instanceof PackedColumn) {
				previousPacked = (PackedColumn) previous;
				// valueCount is the total bits divided by bitWidth, plus one when negative is set.
				// For example, 10 bytes, 4 leftover bits and width 12 give (80+4)/12 = 7 values,
				// or 8 with negative set.
				valueCount = (8 * buffer.limit() + previousPacked.leftoverBits) / bitWidth + (negative ? 1 : 0);
			} else
				valueCount = 8 * buffer.limit() / bitWidth + (negative ? 1 : 0);
			return new PackedColumn(bitWidth, wordReader, valueCount, wordBits, previousPacked, bias, scale);
		}
		}

		final Supplier<Number> source = reader;
		// For this type, bias is added after scaling.
		if (STRINGS[24].equals(typeName))
			return new LazyColumn(() -> applyBias(applyScale(source.get())), length);
		return new LazyColumn(() -> applyScale(source.get()), length);
	}

	public Number applyScale(Number value) {
		// For example, offset -100, scale 0.5 and raw 300 give (−100+300)*0.5 = 100.0; the result
		// is always a Double.
		return (offset + value.doubleValue()) * scale;
	}

	public Number applyBias(Number value) {
		// Continuing the example, a bias of 2.5 turns 100.0 into 102.5.
		return value.doubleValue() + bias;
	}

	public Number getValue() { return value; }
	private static final String[] STRINGS;
	static {
		String[] decoded=new String[25];
		int count=0;
		String packed="";
		int packedLength="".length();
		int chunkLength=6;
		int key=16;
		boolean last=false;
		int pos=-1;
		// Each chunk is decoded one character at a time against the key and a seven-entry table,
		// then interned; STRINGS indices follow the order of the chunks.
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while(true){
			pos++;
			char[] chars=packed.substring(pos,pos+chunkLength).toCharArray();
			int n=0;
			// each character is XOR-ed with the key and a 7-entry table
			do{
				chars[n]=(char)(chars[n]^(key^(n%7==0?49:(n%7==1?58:(n%7==2?114:
						(n%7==3?101:(n%7==4?42:(n%7==5?101:30))))))));
				n++;
			}while(n<chars.length);
			decoded[count++]=new String(chars).intern();
			pos+=chunkLength;
			if(pos<packedLength){chunkLength=packed.charAt(pos);continue;}
			if(last) break;
			// the remaining strings come from a second packed string with its own key
			last=true;
			packed="";
			packedLength="".length();
			chunkLength=13;
			key=124;
			pos=-1;
		}
		STRINGS=decoded;
	}
}
