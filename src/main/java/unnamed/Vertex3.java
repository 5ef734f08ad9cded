/*
 * Converts vertices to and from flat byte records, in either an 11-byte compact form or a 20-byte
 * form. The compact form stores each coordinate as a 16-bit fraction of a cube edge length,
 * measured from a border point. The full form stores each coordinate as a 4-byte integer scaled by
 * 1000. Both forms write x, then z, then y, followed by size and value. encodeList lays out
 * records back to back, and decode reads one record at a time through a shared offset cursor.
 */
package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3i;
import java.util.ArrayList;

public class Vertex3
{
	/**
	 * The w component carries the vertex size as a float alongside x, y and z.
	 */
	public geometry.Point4Float position = new geometry.Point4Float();
	public int value = 0;
	
	public void setPosition(float x, float y, float z)
	{
		this.position.x = x;
		this.position.y = y;
		this.position.z = z;
	}
	
	public void setSize(int size)
	{
		this.position.w = size;
	}
	
	public void setValue(int value)
	{
		this.value = value;
	}
	
	public float getX()
	{
		return position.x;
	}
	
	public float getY()
	{
		return position.y;
	}
	
	public float getZ()
	{
		return position.z;
	}
	
	/**
	 * Truncates the float stored in w, so any fractional size is dropped.
	 */
	public int getSize()
	{
		return (int)position.w;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public Vertex3()
	{
	}
	
	public Vertex3(geometry.Point4Float position, int value)
	{
		this.position.set(position);
		this.value = value;
	}
	
	public Vertex3(float x, float y, float z, int size, int value)
	{
		setPosition(x, y, z);
		setSize(size);
		this.value = value;
	}
	
	public Vertex3(Vertex3 vertex)
	{
		this.position.set(vertex.position);
		this.value = vertex.value;
	}
	
	/**
	 * Three strings filled once by the static block below: keys[0] selects the compact branch of
	 * encode and decode, keys[1] selects 11 in recordSize, and keys[2] is the text logged for an
	 * all-zero compact record.
	 */
	private static final String[] keys;
	
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 5;
		int index = -1;
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while(true)
		{
			index++;
			char[] chars = packed.substring(index, index+chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int mask;
				switch(pos%7)
				{
					case 0:
						mask = 22;
						break;
					case 1:
						mask = 127;
						break;
					case 2:
						mask = 103;
						break;
					case 3:
						mask = 36;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 31;
						break;
					default:
						mask = 54;
						break;
				}
				chars[pos] = (char)(chars[pos]^(22^mask));
				pos++;
			} while(pos<chars.length);
			decoded[count++] = new String(chars).intern();
			// each following chunk is preceded by a char holding its length
			if((index += chunkLength) >= packedLength)
				break;
			chunkLength = packed.charAt(index);
		}
		keys = decoded;
	}

	/**
	 * Gives the bytes per record for an encoding, 11 for the compact layout and 20 otherwise;
	 * encodeList and decode both step by this count.
	 */
	public static int recordSize(String n2)
	{
		return n2.equals(keys[1])?11:20;
	}
	
	/**
	 * Returns null for a null or empty list; otherwise each encode call returns the offset where
	 * the next record starts.
	 */
	public static byte[] encodeList(ArrayList<Vertex3> vertices, String encoding, MutablePoint3i border, int size)
	{
		if(vertices == null || vertices.size() == 0)
			return null;
		byte[] b1 = new byte[Vertex3.recordSize(encoding)*vertices.size()];
		int offset = 0;
		for(Vertex3 vertex : vertices)
		{
			offset = vertex.encode(b1, encoding, border, size, offset);
		}
		return b1;
	}
	
	/**
	 * Writes one record at offset and returns the offset just past it.
	 */
	public int encode(byte[] array, String encoding, MutablePoint3i border, int size, int offset)
	{
		String guard = FlowControl.token();
		int pos = offset;
		if(encoding.equals(keys[0]))
		{
			// compact record: coordinates as 16-bit fractions of size relative to the border
			try
			{
				// Coordinates are taken relative to a base of (-border.x, border.y, border.z),
				// with x mirrored; decode undoes this with the same base.
				float f = -border.x;
				float f5 = border.z;
				float f2 = border.y;
				float f9 = -(this.position.x-f);
				float f12 = this.position.y-f5;
				float f15 = this.position.z-f2;
				f9 = f9*256*256/size;
				f12 = f12*256*256/size;
				f15 = f15*256*256/size;
				int x = (int)f9;
				int y = (int)f12;
				int z = (int)f15;
				// Splits each 16-bit fraction into high and low bytes; for example, size 100 and a
				// 50-unit offset give 32768, so high 128 and low 0. A high byte of 256 is clamped
				// to 255.
				int xHigh = x/256;
				xHigh = xHigh==256?255:xHigh;
				int xLow = x-256*xHigh;
				int yHigh = y/256;
				yHigh = yHigh==256?255:yHigh;
				int yLow = y-256*yHigh;
				int zHigh = z/256;
				zHigh = zHigh==256?255:zHigh;
				int zLow = z-256*zHigh;
				// Each byte is stored minus 128; decode adds 128 back and masks to 0..255.
				array[pos] = (byte) (xHigh-128);
				pos++;
				array[pos] = (byte) (xLow-128);
				pos++;
				array[pos] = (byte) (zHigh-128);
				pos++;
				array[pos] = (byte) (zLow-128);
				pos++;
				array[pos] = (byte) (yHigh-128);
				pos++;
				array[pos] = (byte) (yLow-128);
				pos++;
				// Size keeps only its low 24 bits in three bytes and value is split into two
				// bytes, giving 11 bytes per record.
				int vertexSize = this.getSize();
				array[pos] = (byte) ((vertexSize>>16 & 255)-128);
				pos++;
				array[pos] = (byte) ((vertexSize>>8 & 255)-128);
				pos++;
				array[pos] = (byte) ((vertexSize & 255)-128);
				pos++;
				int valueHigh = this.value/256;
				int valueLow = this.value-256*valueHigh;
				array[pos] = (byte) (valueHigh-128);
				pos++;
				array[pos] = (byte) (valueLow-128);
				return pos+1;
			}
			catch(Exception e)
			{
				Log.logger.debug(Log.stackTrace(e));
				if(guard == null)
					return pos;
			}
		}
		// full record: five 4-byte integers, coordinates scaled by 1000
		byte[] bytes = CollectionUtil.intToBytes(-(int)(this.position.x*1000.0f));
		for(int k = 0; k < 4; k++)
			array[pos+k] = bytes[k];
		pos += 4;
		bytes = CollectionUtil.intToBytes((int)(this.position.z*1000.0f));
		for(int k = 0; k < 4; k++)
			array[pos+k] = bytes[k];
		pos += 4;
		bytes = CollectionUtil.intToBytes((int)(this.position.y*1000.0f));
		for(int k = 0; k < 4; k++)
			array[pos+k] = bytes[k];
		pos += 4;
		bytes = CollectionUtil.intToBytes(getSize());
		for(int k = 0; k < 4; k++)
			array[pos+k] = bytes[k];
		pos += 4;
		bytes = CollectionUtil.intToBytes(this.value);
		for(int k = 0; k < 4; k++)
			array[pos+k] = bytes[k];
		pos += 4;
		return pos;
	}
	
	/**
	 * offset is a one-element in/out cursor, and length is the modulus tested against each
	 * candidate position. The method returns the first accepted record, or null once the array is
	 * exhausted.
	 */
	public static Vertex3 decode(byte[] array, String encoding, MutablePoint3i border, int size, int length, int[] offset)
	{
		String guard = FlowControl.token();
		int n = Vertex3.recordSize(encoding);
		// Only the first record is checked against the array length before any bytes are read.
		if(offset[0]+n>array.length)
			return null;
		byte[] b = new byte[4];
		float f = -border.x;
		float f1 = border.z;
		float f2 = border.y;
		// Positions whose pos*n is not a multiple of length are skipped, and the cursor still
		// advances by one record for each.
		for(int pos = offset[0]; pos < array.length; pos += n)
		{
			if(pos*n%length == 0)
			{
				float x;
				float y;
				float z;
				float vertexSize;
				int vertexValue;
				compact:
				{
					if(encoding.equals(keys[0]))
					{
						// Rebuilds each 16-bit fraction from its high and low bytes in the same x,
						// z, y order that encode wrote them.
						int xOffset = ((array[pos]+128)&0xff)<<8 | ((array[pos+1]+128)&0xff);
						int zOffset = ((array[pos+2]+128)&0xff)<<8 | ((array[pos+3]+128)&0xff);
						int yOffset = ((array[pos+4]+128)&0xff)<<8 | ((array[pos+5]+128)&0xff);
						vertexSize = ((array[pos+6]+128)&0xff)<<16 | ((array[pos+7]+128)&0xff)<<8 | ((array[pos+8]+128)&0xff);
						vertexValue = ((array[pos+9]+128)&0xff)<<8 | ((array[pos+10]+128)&0xff);
						if(xOffset == 0 && yOffset == 0 && zOffset == 0)
							Log.logger.error(keys[2]);
						// Inverts the encoding: offset*size/65536 restores the distance from the
						// base, so 32768 with size 100 gives 50.
						x = f-(float)xOffset*size/65536.0f;
						y = f1+(float)yOffset*size/65536.0f;
						z = f2+(float)zOffset*size/65536.0f;
						if(guard == null)
							break compact;
					}
					for(int k = 0; k < 4; k++)
						b[k] = array[pos+k];
					// The stored x is negated again to undo the mirroring applied in encode.
					x = -(float)CollectionUtil.bytesToInt(b)/1000.0f;
					for(int k = 0; k < 4; k++)
						b[k] = array[pos+4+k];
					z = CollectionUtil.bytesToInt(b)/1000.0f;
					for(int k = 0; k < 4; k++)
						b[k] = array[pos+8+k];
					y = CollectionUtil.bytesToInt(b)/1000.0f;
					for(int k = 0; k < 4; k++)
						b[k] = array[pos+12+k];
					vertexSize = CollectionUtil.bytesToInt(b);
					for(int k = 0; k < 4; k++)
						b[k] = array[pos+16+k];
					vertexValue = CollectionUtil.bytesToInt(b);
				}
				Vertex3 vertex = new Vertex3(x, y, z, (int)vertexSize, vertexValue);
				// The cursor moves past the record just read, so the next call resumes after it.
				offset[0] += n;
				return vertex;
			}
			offset[0] += n;
		}
		return null;
	}
}
