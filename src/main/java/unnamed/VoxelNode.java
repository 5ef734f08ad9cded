/*
 * Octree node holding the label of its octant within the parent, a child list and an 8-bit
 * faceMask with one bit per octant of a leaf. markFace turns a label into one bit. collectCorners
 * walks down, shifting each child's corner by its label and halving the edge, then emits one point
 * per set bit at each leaf. countFaces counts set bits over all leaves. A node with a non-empty
 * child list is interior, and both walks ignore its own faceMask.
 */
package unnamed;

import geometry.Vector3;

import java.util.ArrayList;

public class VoxelNode 
{
	public String label;
	public ArrayList<VoxelNode> children = null;
	/**
	 * Bit 7 is the sign bit, so markFace's -128 sets it and the byte turns negative.
	 */
	public byte faceMask = 0; //bit flags, one per octant
	public boolean isLeaf() 
	{
	    return children == null || children.size() == 0;
	}
	private static final String[] tagNames;

	static
	{
		String[] decoded = new String[16];
		int count = 0;
		// Two encoded chunks; each holds segments followed by the length of the next one
		String[] chunks = { "", "" };
		// Uses the same scheme as Cell2's table, with different keys and masks and sixteen
		// entries.
		for (int chunk = 0; chunk < chunks.length; chunk++)
		{
			String data = chunks[chunk];
			int key = chunk == 0 ? 36 : 71;
			int length = data.length();
			int segmentLength = 3;
			int pos = 0;
			if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
			{
				char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
				int k = 0;
				do
				{
					int mask;
					switch (k % 7)
					{
					case 0:
						mask = 49;
						break;
					case 1:
						mask = 14;
						break;
					case 2:
						mask = 62;
						break;
					case 3:
						mask = 40;
						break;
					case 4:
						mask = 65;
						break;
					case 5:
						mask = 2;
						break;
					default:
						mask = 110;
						break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
					k++;
				}
				while (k < chars.length);
				decoded[count++] = new String(chars).intern();
				pos += segmentLength;
				if (pos >= length)
				{
					break;
				}
				segmentLength = data.charAt(pos);
				pos++;
			}
		}
		tagNames = decoded;
	}

	public void markFace(String tag)
	{
	    int flag = 0;
		// Each matched label gives one bit, e.g. 8 is bit 3 and -128 is bit 7. A tag matching
		// nothing gives flag 0 and leaves the mask as it was, and repeated marks change nothing.
		switch (tag.hashCode()) 
		{
		case 47664:
			if (tag.equals(tagNames[10]))
			{
				flag = -128;
			}
			break;
		case 47665:
			if (tag.equals(tagNames[3]))
			{
				flag = 8;
			}
			break;
		case 47695:
			if (tag.equals(tagNames[5]))
			{
				flag = 64;
			}
			break;
		case 47696:
			if (tag.equals(tagNames[9]))
			{
				flag = 4;
			}
			break;
		case 48625:
			if (tag.equals(tagNames[13]))
			{
				flag = 32;
			}
			break;
		case 48626:
			if (tag.equals(tagNames[1]))
			{
				flag = 2;
			}
			break;
		case 48656:
			if (tag.equals(tagNames[11]))
			{
				flag = 16;
			}
			break;
		case 48657:
			if (tag.equals(tagNames[4]))
			{
				flag = 1;
			}
			break;
		default:
			break;
		}
		// The compound assignment narrows back to byte, so -128 sets only bit 7.
		faceMask |=  flag;
	}
	/**
	 * (x, y, z) is this node's minimum corner and edge is its edge length; an interior node
	 * concatenates its children's results and returns null when none of them has any.
	 */
	public ArrayList<Vector3> collectCorners(float x, float y, float z, float edge) 
	{
		ArrayList<Vector3> corners = null;
		float half = 0.5f * edge; 
		if (!CollectionUtil.isNullOrEmpty(children))
		{
			for (VoxelNode child : children) 
			{
			    float childX = x;
				float childY = y;
				float childZ = z;
				String tag = child.label;
				switch (tag.hashCode())
				{
				case 47664:
					break;
				case 47665:
					if (tag.equals(tagNames[6]))
					{
						childZ += half;
					}
					break;
				case 47695:
					if (tag.equals(tagNames[12]))
					{
						childY += half;
					}
					break;
				case 47696:
					if (tag.equals(tagNames[0]))
					{
						childY += half;
						childZ += half;
					}
					break;
				case 48625:
					if (tag.equals(tagNames[8]))
					{
						childX += half;
					}
					break;
				case 48626:
					if (tag.equals(tagNames[7]))
					{
						childX += half;
						childZ += half;
					}
					break;
				case 48656:
					if (tag.equals(tagNames[15]))
					{
						childX += half;
						childY += half;
					}
					break;
				case 48657:
					if (tag.equals(tagNames[14]))
					{
						childX += half;
						childY += half;
						childZ += half;
					}
					break;
				default:
					break;
				}
				// The child gets its shifted corner and half the edge, so offsets shrink by half
				// per level.
				ArrayList<Vector3> childCorners = child.collectCorners(childX, childY, childZ, half);
				if (childCorners != null) 
				{
					if (corners == null) 
					{
						corners = new ArrayList<Vector3>(); 
					}
					corners.addAll(childCorners); 
				}
			}
			return corners;
		}
		// quarter is the distance from an octant's corner to its centre: edge 8 at the origin with
		// bit 0 set gives (6, 6, 6), and bit 7 gives (2, 2, 2).
		float quarter = 0.5f * half;
		float dx = 0;
		// An axis gets offset half unless the bit index clears it: index bit 0 clears y, bit 1
		// clears x and bit 2 clears z, so bit 5 (101) offsets only x.
		if (testBit(faceMask,  0))
		{
			dx = half;
			float dy = half;
			float dz = half;
			if (corners == null)
			{
				corners = new ArrayList<Vector3>();
			}
			corners.add(new Vector3(x + dx + quarter,  y + dy + quarter, z + dz + quarter));
		}
		if (testBit(faceMask, 1))
		{
			dx = half;
			float dy = 0;
			float dz = half;
			if (corners == null)
			{
				corners = new ArrayList<Vector3>();
			}
			corners.add(new Vector3(x + dx + quarter,  y + dy + quarter, z + dz + quarter));
			
		}
		if (testBit(faceMask, 2))
		{
			dx = 0;
			float dy = half;
			float dz = half;
			if (corners == null)
			{
				corners = new ArrayList<Vector3>();
			}
			corners.add(new Vector3(x + dx + quarter,  y + dy + quarter, z + dz + quarter));
			
		}
		if (testBit(faceMask, 3))
		{
			dx = 0;
			float dy = 0;
			float dz = half;
			if (corners == null)
			{
				corners = new ArrayList<Vector3>();
			}
			corners.add(new Vector3(x + dx + quarter,  y + dy + quarter, z + dz + quarter));
			
		}
		if (testBit(faceMask, 4))
		{
			dx = half;
			float dy = half;
			float dz = 0;
			if (corners == null)
			{
				corners = new ArrayList<Vector3>();
			}
			corners.add(new Vector3(x + dx + quarter,  y + dy + quarter, z + dz + quarter));
			
		}
		if (testBit(faceMask, 5))
		{
			dx = half;
			float dy = 0;
			float dz = 0;
			if (corners == null)
			{
				corners = new ArrayList<Vector3>();
			}
			corners.add(new Vector3(x + dx + quarter,  y + dy + quarter, z + dz + quarter));
			
		}
		if (testBit(faceMask, 6))
		{
			dx = 0;
			float dy = half;
			float dz = 0;
			if (corners == null)
			{
				corners = new ArrayList<Vector3>();
			}
			corners.add(new Vector3(x + dx + quarter,  y + dy + quarter, z + dz + quarter));
			
		}
		if (testBit(faceMask, 7))
		{
			dx = 0;
			float dy = 0;
			float dz = 0;
			if (corners == null)
			{
				corners = new ArrayList<Vector3>();
			}
			corners.add(new Vector3(x + dx + quarter,  y + dy + quarter, z + dz + quarter));
			
		}
		return corners; 
	}
	public static boolean testBit(byte b, int i) 
	{
		// The int shift of a negative byte fills with ones, but & 1 keeps just bit i, so bit 7 of
		// -128 reads as set.
		return ((byte)(b >> i & 1) == 1) ? true : false;
	}
	public int countFaces() 
	{
		// Interior nodes sum their children; a leaf counts its set bits, so mask 9 (1001) gives 2.
		int count = 0; 
		if (!CollectionUtil.isNullOrEmpty(children)) 
		{
			for (VoxelNode child : children) 
			{
				count += child.countFaces(); 
			}
			return count;
		}
		for (int i = 0; i < 8; i++) 
		{
			count += testBit(faceMask, i) ? 1 : 0;
		}
		return count; 
	}
}
