/*
 * Maintains an octree over a cube given by its minimum corner and edge, subdivided depth levels
 * below a root VoxelNode. addPoint walks down from the root, halving the edge at each level,
 * moving the corner into the point's octant and creating missing children, then passes the final
 * label to markFace. countFaces and getCorners delegate to the root, and mergeFrom feeds another
 * cell's points back through addPoint.
 */
package unnamed;

import geometry.Vector3;

import java.util.ArrayList;

public class Cell2
{
	public Cell2(double[] position, double edge, short levels) 
	{
		final boolean headless = SpinnerOverlay.isHeadless();
		root = null;
		depth = 0;
		origin = new float[3];
		size = 0;
		path = null;
		payload = null;
		// The root starts with an empty child list, so it counts as a leaf until addPoint creates
		// children.
		root = new VoxelNode();
		root.children = new ArrayList<VoxelNode>();
		this.origin[0] = (float) position[0]; 
		this.origin[1] = (float) position[1];
		this.origin[2] = (float) position[2];
		this.size = (float) edge;
		this.depth = levels;
		if (!headless)
		{
			Settings4.process(new Settings4[2]);
		}
	}
	public VoxelNode root; 
	public short depth;
	public float[] origin; 
	public float size; 
	public String path; 
	public Object payload;
	/**
	 * Filled once by the static block; addPoint compares labels against its entries to pick corner
	 * shifts.
	 */
	private static final String[] tagNames;

	static
	{
		String[] decoded = new String[8];
		int count = 0;
		// Two encoded chunks; each holds segments followed by the length of the next one
		String[] chunks = { "", "" };
		// Each segment's chars are XORed with the chunk key combined with a mask chosen by
		// position modulo 7, and the char after a segment holds the next segment's length.
		for (int chunk = 0; chunk < chunks.length; chunk++)
		{
			String data = chunks[chunk];
			int key = chunk == 0 ? 20 : 42;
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
						mask = 117;
						break;
					case 1:
						mask = 6;
						break;
					case 2:
						mask = 111;
						break;
					case 3:
						mask = 63;
						break;
					case 4:
						mask = 17;
						break;
					case 5:
						mask = 27;
						break;
					default:
						mask = 55;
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

	public int[] parseIndices()
	{
		if (path == null)
		{
			return null;
		}
		// Splitting on the empty pattern yields one-character parts, so "123" gives {1, 2, 3}. A
		// path shorter than three characters throws ArrayIndexOutOfBoundsException, and a
		// non-digit throws NumberFormatException.
		String[] parts = path.split("");
		int first = Integer.parseInt(parts[0]);
		int second = Integer.parseInt(parts[1]);
		int third = Integer.parseInt(parts[2]);
		return new int[] {first, second, third};
	} 
	public boolean contains(double x, double y, double z) 
	{
		float dx = (float)(x - this.origin[0]); 
		float dy = (float)(y - this.origin[1]); 
		float dz = (float)(z - this.origin[2]); 
		// Half-open test: a point exactly on the far face, with an offset equal to size, is
		// outside.
		if (dx < 0 || dx >= size) 
		{
			return false; 
		}
		if (dy < 0 || dy >= size) 
		{
			return false;
		}
		if (dz < 0 || dz >= size) 
		{
			return false;
		}
		return true; 
	}
	public boolean addPoint(double x, double y, double z) 
	{
		float dx = (float)(x - origin[0]);
		float dy = (float)(y - origin[1]);
		float dz = (float)(z - origin[2]);
		// Uses the same bounds as contains, so a rejected point leaves the tree unchanged.
		if (dx < 0 || dx >= size)
		{
			return false; //Did not make it.
		}
		if (dy < 0 || dy >= size)
		{
			return false; //Did not make it. 
		}
		if (dz < 0 || dz >= size)
		{
			return false; //Did not make it.
		}
		VoxelNode node = root;
		float cornerX = origin[0];
		float cornerY = origin[1]; 
		float cornerZ = origin[2];
		float edge = size;
		String label = null;
		for (int i = 0; i < depth; i++)
		{
			float half = 0.5f * edge; 
			//Label the octant holding the point, then descend into the child with that label.
			label = ((float)(x - cornerX) < half ? "" : "") + ((float)(y - cornerY) < half ? "" : "")
					+ ((float)(z - cornerZ) < half ? "" : "");
			// At the last level no child is made and the label only picks the octant to mark, so
			// with depth 2 one child of root is reached and marked.
			if (i < depth - 1) 
			{
				// Children are matched by label with a linear search, so each label appears at
				// most once per node.
				VoxelNode child = null; 
				for (VoxelNode candidate : node.children)
				{
					if (candidate.label.equals(label))
					{
						child = candidate; 
						break;
					}
				}
				if (child == null)
				{
					child = new VoxelNode(); 
					child.children = new ArrayList<VoxelNode>(); 
					child.label = label;
					node.children.add(child);
				}
				node = child;
				//Moving to a subvolume:
				float childX = cornerX;
				float childY = cornerY;
				float childZ = cornerZ;
				// The hash code is checked first, then equals. The child corner moves up by half
				// along the axes the matched entry selects, and an unmatched label keeps the
				// corner.
				switch (label.hashCode()) 
				{
				case 47664:
					break;
				case 47665:
					if (label.equals(tagNames[5]))
					{
						childZ += half;
					}
					break;
				case 47695:
					if (label.equals(tagNames[1]))
					{
						childY += half;
					}
					break;
				case 47696:
					if (label.equals(tagNames[7]))
					{
						childY += half;
						childZ += half;
					}
					break;
				case 48625:
					if (label.equals(tagNames[4]))
					{
						childX += half;
					}
					break;
				case 48626:
					if (label.equals(tagNames[0]))
					{
						childX += half;
						childZ += half;
					}
					break;
				case 48656:
					if (label.equals(tagNames[6]))
					{
						childX += half;
						childY += half;
					}
					break;
				case 48657:
					if (label.equals(tagNames[3]))
					{
						childX += half;
						childY += half;
						childZ += half;
					}
					break;
				default:
					break;
				}
				cornerX = childX; 
				cornerY = childY; 
				cornerZ = childZ; 
			}
			edge = half;
		}
		// label stays null only when depth is zero or negative, since then the loop never runs.
		if (label != null && node != null)
			node.markFace(label); 
		return true; 
	}
	public int countFaces() 
	{
		if (root == null)
		{
			return 0;
		}
		else
		{
			return root.countFaces();
		}
	}
	/**
	 * Returns null when there is no root or when no leaf has a bit set.
	 */
	public ArrayList<Vector3> getCorners() 
	{
		if (root == null)
		{
			return null;
		}
		else
		{
			return root.collectCorners(origin[0], origin[1], origin[2], size);
		}
	}
	public void mergeFrom(Cell2 other) 
	{
		// The points are octant centres of the other cell. addPoint drops those outside this cell,
		// and this cell's depth decides where the rest land.
		ArrayList<Vector3> corners = other.getCorners();
		if (corners == null) 
		{
			return;
		}
		for (Vector3 point : corners) 
		{
			this.addPoint(point.x, point.y, point.z); 
		}
	}  
}
