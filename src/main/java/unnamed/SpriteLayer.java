/*
 * Builds one sprite layer from an XML description and works out which numbered columns of its
 * records hold colour, origin, size and extra values. The constructor first matches the inherited
 * column names against the `keys` table. It then reads scale, grid and placement settings from the
 * root element, falling back to defaults when a section is absent. Later calls use those column
 * positions and settings: `fillIndices` and `createAnimation` pick colour columns,
 * `buildTransform` combines rotation and offset, and `getExtent` scans every sample. `close` and
 * `getBaseFileName` act on the owning `BinaryUtil` passed in at construction.
 */
package unnamed;

import geometry.Matrix3Double;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Tuple3Base;
import geometry.Vector3Double;

import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SpriteLayer extends Dataset {
	/**
	 * Column positions within a record, not colour values; each keeps its default position (0 to
	 * 14) unless the matching column name is found.
	 */
	public final int tintR, tintG, tintB;
	public final int baseR, baseG, baseB;
	public final int extraA, extraB, extraC;
	public final boolean hasTint;
	public final boolean animated;
	public final boolean looping;
	public final boolean reversed;
	public final boolean mirrored;
	public final int originX, originY, originZ;
	public final int sizeX, sizeY, sizeZ;
	private final String name;
	private final String label;
	/**
	 * Scale factors after multiplication by the shared `scale`, or the fallback values chosen in
	 * the constructor.
	 */
	public float scaleX, scaleY;
	private float scale;
	/**
	 * Both hold the value read from the grid section, or -1 when there is no grid section; the
	 * getters add one to each.
	 */
	private int columns2, rows;
	Matrix3Double transform;
	Vector3Double offset;
	private Node node;
	private RawField dimensions;
	final BinaryUtil owner2;
	
	/**
	 * Column and tag names, looked up by fixed index throughout the constructor.
	 */
	private static final String[] keys;
	
	// Decodes the two packed string tables: each entry is prefixed by its length,
	// the first table uses seed 119 and the second seed 123.
	static {
		String[] strings = new String[34];
		
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		char key = 33;
		int pos = -1;
		int seed = 119;
		boolean secondTable = false;
		if (encoded.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
			pos++;
			String piece = encoded.substring(pos, pos + key);
			strings[index++] = decode(piece, seed);
			pos += key;
			if (pos < encodedLength) {
				key = encoded.charAt(pos);
			} else if (!secondTable) {
				encoded = "";
				encodedLength = "".length();
				key = 10;
				pos = -1;
				seed = 123;
				secondTable = true;
			} else {
				break;
			}
		}
		keys = strings;
	}
	/**
	 * XORs each character with the seed and with an entry from a seven-value table that repeats
	 * along the string, so position 7 reuses the entry for position 0; the result is interned.
	 */
	private static String decode(String str, int seed) {
		char[] chars = str.toCharArray();
		int i = 0;
		do {
			chars[i] ^= seed ^ new int[] { 74, 63, 94, 106, 50, 96, 43 }[i % 7];
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
	
	public SpriteLayer(BinaryUtil owner, Element spriteElement, Element root, String spriteName, String spriteLabel) throws IOException {
		super(owner, spriteElement);
		owner2 = owner;
		name = spriteName;
		label = spriteLabel;
		int idx_tr = 0;
		int idx_tg = 1;
		int idx_tb = 2;
		int idx_originx = 3;
		int idx_originy = 4;
		int idx_originz = 5;
		int idx_sizex = 6;
		int idx_sizey = 7;
		int idx_sizez = 8;
		int idx_br = 9;
		int idx_bg = 10;
		int idx_bb = 11;
		int idx_exa = 12;
		int idx_exb = 13;
		int idx_exc = 14;
		boolean has_tint = false;
		boolean is_animated = false;
		boolean is_looping = false;
		boolean is_reversed = false;
		boolean is_mirrored = false;
		
		
		// map each known column name to its position
		for (int idx = 0; idx < names.size(); idx++) {
			String column = names.get(idx);
			if (column.equals(keys[25])) { idx_tr = idx; has_tint = true; }
			else if (column.equals(keys[26])) { idx_tg = idx; }
			else if (column.equals(keys[15])) { idx_tb = idx; }
			else if (column.equals(keys[1])) { idx_br = idx; is_animated = true; }
			else if (column.equals(keys[29])) { idx_bg = idx; }
			else if (column.equals(keys[21])) { idx_bb = idx; }
			else if (column.equals(keys[16])) { idx_exa = idx; is_looping = true; }
			else if (column.equals(keys[11])) { idx_exb = idx; }
			else if (column.equals(keys[5])) { idx_exc = idx; }
			else if (column.equals(keys[17])) { idx_originx = idx; is_mirrored = true; }
			else if (column.equals(keys[33])) { idx_originy = idx; is_reversed = true; }
			else if (column.equals(keys[19])) { idx_originz = idx; }
			else if (column.equals(keys[3])) { idx_sizex = idx; }
			else if (column.equals(keys[30])) { idx_sizey = idx; }
			else if (column.equals(keys[8])) { idx_sizez = idx; }
		}
		
		tintR = idx_tr;  tintG = idx_tg;  tintB = idx_tb;
		baseR = idx_br;  baseG = idx_bg;  baseB = idx_bb;
		sizeX = idx_sizex; sizeY = idx_sizey; sizeZ = idx_sizez;
		originX = idx_originx; originY = idx_originy; originZ = idx_originz;
		extraA = idx_exa; extraB = idx_exb; extraC = idx_exc;
		hasTint = has_tint;
		animated = is_animated;
		looping = is_looping;
		reversed = is_reversed;
		mirrored = is_mirrored;
        
		// Only the first matching element is used; later ones are ignored.
		Element dimNode = (Element) root.getElementsByTagName(keys[24]).item(0);
		if (dimNode != null) {
			dimensions = new RawField((Element) dimNode.getElementsByTagName(keys[12]).item(0));
			scaleX = dimensions.count;
			scaleY = dimensions.offset;
			// Example: count 4, offset 2 and scale 0.5 give scaleX 2 and scaleY 1.
			scale = (float) dimensions.scale;
			scaleY *= scale;
			scaleX *= scale;
		}
		// Also reached when a dimension section exists but its product is zero, in which case both
		// values are read again as plain floats.
		if (scaleX == 0) {
			if (dimNode != null) {
				scaleX = BinaryUtil.readFloat(dimNode.getElementsByTagName(keys[4]).item(0).getTextContent(), spriteName + keys[18], false);
				scaleY = BinaryUtil.readFloat(dimNode.getElementsByTagName(keys[23]).item(0).getTextContent(), spriteName + keys[0], false);
			} else {
				scaleX = 255f;
				scaleY = 0f;
			}
		}
	     
		Element gridNode = (Element) root.getElementsByTagName(keys[9]).item(0);
	    if (gridNode != null) {
			columns2 = Integer.parseInt(gridNode.getElementsByTagName(keys[32]).item(0).getTextContent());
			rows = Integer.parseInt(gridNode.getElementsByTagName(keys[6]).item(0).getTextContent());
	    } else {
	    	// The -1 marker makes `isValidGrid` false and both getters return 0.
	    	rows = -1;
	    	columns2 = -1;
	    }
	    
		Element transformNode = null;
		Element offsetNode = null;
		Element placementNode = (Element) root.getElementsByTagName(keys[31]).item(0);
	    if (placementNode != null) {
	        transformNode = (Element) placementNode.getElementsByTagName(keys[22]).item(0);
	    	if (transformNode != null) {
	    		// Four floats read from the transform element go to `createTransform`, in the
	    		// order shown.
	    		transform = BinaryUtil.createTransform(
	    			BinaryUtil.readFloat(transformNode.getElementsByTagName("").item(0).getTextContent(), spriteName + keys[20], false),
	    			BinaryUtil.readFloat(transformNode.getElementsByTagName("").item(0).getTextContent(), spriteName + keys[10], false),
	    			BinaryUtil.readFloat(transformNode.getElementsByTagName("").item(0).getTextContent(), spriteName + keys[2], false),
	    			BinaryUtil.readFloat(transformNode.getElementsByTagName("").item(0).getTextContent(), spriteName + keys[27], false)
	    		);
	    	}
	    	offsetNode = (Element) placementNode.getElementsByTagName(keys[14]).item(0);
    		if (offsetNode != null) {
                double ox = BinaryUtil.readDouble(offsetNode.getElementsByTagName("").item(0).getTextContent(), spriteName + keys[28], false);
                double oy = BinaryUtil.readDouble(offsetNode.getElementsByTagName("").item(0).getTextContent(), spriteName + keys[7], false);
                double oz = BinaryUtil.readDouble(offsetNode.getElementsByTagName("").item(0).getTextContent(), spriteName + keys[13], false);
    			offset = new Vector3Double(ox, oy, oz);
    		}
	    }
	    // A placement section without a transform element still gets the identity, so
	    // `getTransform` never returns null after construction.
	    if (transformNode == null) {
	    	transform = new Matrix3Double();
	    	transform.setIdentity();
	    }
	    if (offsetNode == null) {
	    	offset = new Vector3Double(0.0, 0.0, 0.0);
	    }
	}
	   
	/**
	 * The array needs at least three slots. It receives the tint columns when tint data exists,
	 * otherwise the base columns, and the return value tells the caller which set was written.
	 */
	public boolean fillIndices(int[] indices) {
		boolean br = hasTint;
		if (br) {
			indices[0] = tintR;
			indices[1] = tintG;
			indices[2] = tintB;
			return br;
		}
		indices[0] = baseR;
		indices[1] = baseG;
		indices[2] = baseB;
		return br;
	}
	
	public boolean isValidGrid() {
		return columns2 >= 0 && rows >= 0;
	}
	
	public int getColumns() {
		// Example: a stored value of 3 gives 4 columns.
		return columns2 + 1;
	}
	
	public int getRows() {
		return rows + 1;
	}
	
	public Matrix3Double getTransform() {
		return transform;
	}
	
	public Vector3Double getOffset() {
		return offset;
	}
	
	/**
	 * Multiplies the 3x3 transform into a fresh matrix before applying the offset translation.
	 * Swapping the two calls can change the result whenever the transform is not the identity.
	 */
	public Matrix4Double buildTransform() {
		Matrix4Double matrix = MatrixMath.newMatrix();
		MatrixMath.multiply(matrix, getTransform());
		MatrixMath.translate(matrix, (Tuple3Base) getOffset());
		return matrix;
	}
	
	public SampleIterator createAnimation(Consumer<Double> scrub) {
		return createAnimation(scrub, BinaryUtil.defaultFlags);
	}
	
	public SampleIterator createAnimation(Consumer<Double> scrub, int smoothFlags) {
		// A null callback is replaced by one that does nothing, so `SampleIterator` always
		// receives a callback.
		if (scrub == null) return createAnimation((time) -> {}, smoothFlags);
		int r = hasTint ? tintR : baseR;
		int g = hasTint ? tintG : baseG;
		int b = hasTint ? tintB : baseB;
		
		int originy = originY;
		int originz = originZ;
		int sizex = sizeX;
		int originx = originX;
		int sizey = sizeY;
		int sizez = sizeZ;

		// Arguments are positional: origin and size indices go in the order Y, Z origin, X size, X
		// origin, Y size, Z size. Any reordering here must match the `SampleIterator` constructor.
		// The `looping` and `animated` flags are not passed.
		return new SampleIterator(this,
			r, g, b, 
			originy, originz, 
			sizex, originx, 
			sizey, sizez,
			scrub, smoothFlags, 
			hasTint, reversed, mirrored
		);
	}
	
	public String getName() {
		return name;
	}
	
	public String getLabel() {
		return label;
	}
  
	/** The bounds of the layer's points, read through once. */
	public BoundingBox2 getExtent() {
		BoundingBox2 box = new BoundingBox2();
		// Passing null selects the no-op callback and the default smoothing flags.
		SampleIterator samples = createAnimation(null);
		while (samples.hasNext()) {
			// Each sample's vector is copied into a point before being added to the box. A layer
			// with no samples returns the box exactly as constructed.
			box.include(new MutablePoint3d(samples.next().getVector()));
		}
		return box;
	}

	/** Closes the archive the layer is read from. */
	public void close() {
		// Delegates to the owner, which may be shared by other layers built from the same
		// `BinaryUtil`.
		owner2.close();
	}

	public String getBaseFileName() {
		// Returns the owner file's name without directory or extension, for example "layer" for
		// "/data/layer.bin".
		return FilenameUtils.getBaseName(owner2.file.getName());
	}
}
