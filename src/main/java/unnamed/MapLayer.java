package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.RuntimeRetainedMarker;
import geometry.Matrix4Double;
import org.jogamp.vecmath.Point3d;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapLayer implements MenuProvider {

	// Shared attribute storage
	private PropertyBag attributes;
	
	private String name;
	private String title;
	private String parentName;
	private String path;
	private Scanner2 owner;

	// Projection, units and drawing flags
	private boolean projected;
	private Unit units;
	private long scale;
	private boolean filled;
	private boolean stroked;

	// Node hierarchy
	private MapLayer parent;
	private List<MapLayer> children;

	// Geometry loaded on demand
	private boolean loading;
	private Item3 cache;

	
	public PropertyBag getAttributes()
	{
		return attributes;
	}

	public Object getAttribute(String key)
	{
		return attributes.getObject(key);
	}

	public String getAttributeText(String key)
	{
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value)
	{
		attributes.put(key, value);
	}

	public boolean getProjected()
	{
		return projected;
	}

	public void setProjected(boolean value)
	{
		projected = value;
	}

	public void setUnits(Unit u)
	{
		units = u;
	}

	public Unit getUnits()
	{
		return units;
	}

	public double getUnitFactor()
	{
		return units.getFactor();
	}

	public long getScale()
	{
		return scale;
	}

	public void setScale(long m)
	{
		scale = m;
	}

	public boolean getFilled()
	{
		return filled;
	}

	public boolean getStroked()
	{
		return stroked;
	}
	
	public Scanner2 getOwner()
	{
		return owner;
	}
	

	public String getFullName(boolean last)
	{
		// Build my name
		String name = "";
		if (last)
		{
			name = (title != null) ? title : "";
		}

		// Append parent names if they exist
		if ( parent != null )
		{
			name = parent.getFullName(true) + (last ? "" + name : "");
		}
		return name;
	}
	

	public Object resolveValue(String key)
	{
		return DescriptorLookup.find(key, this);
	}

	@RuntimeRetainedMarker
	public String getKind()
	{
		return texts[1];
	}

	public String getName2()
	{
		return name;
	}

	@RuntimeRetainedMarker
	public String getTitle()
	{
		return title;
	}

	public String getParentName()
	{
		return parentName;
	}

	/// Path could be null
	public String getPath()
	{
		return path;
	}

	public void setName(String value)
	{
		name = value;
	}

	public void setParentName(String value)
	{
		parentName = value;
	}


	public void setParent(MapLayer value)
	{
		parent = value;
		parentName = (parent != null) ? parent.name : "";
	}

	/// False if some children exist
	public boolean isLeaf()
	{
		return children == null || children.size() <= 0;
	}

	public void initialize(String title, String path,boolean ownPoints)
	{
		// Set the name of this layer
		this.title = title;

		// Copy the path name
		this.path = path;

		// Tell everyone I was changed
		Quad	dx = new Quad(this,null);
		for(ModelListener l : owner.getListeners() )
			l.onUpdated(dx);
	}

	public MapLayer(Scanner2 owner)
	{
		// Default values
		attributes = new PropertyBag();
		projected = true;
		units = Unit.METRE;
		scale = 3;
		filled = false;
		stroked = true;
		children = null;
		parent = null;

		// Copy
		this.owner = owner;
	}
	

	public void clearChildren()
	{
		children = null;
	}

	public void addChild(MapLayer node)
	{
		// Create the container on demand
		if (children == null)
		{
			children = new ArrayList<MapLayer>();
		}

		// Append the new node
		children.add(node);

		// Add the parent
		node.setParent(this);
	}

	///
	/// A null argument matches an empty name; a layer without a name never matches
	///
	public boolean hasName(String n)
	{
		if (name == null)
		{
			return false;
		}
		if (n == null)
		{
			return name.equals("");
		}
		return name.equals(n);
	}


	////////////////////////
	// Menu provider routines
	////////////////////////


	@Override
	public SceneNode createMenu(boolean countNodes)
	{
		// Create new entry
		SceneNode en = new SceneNode();

		// The entry stands for this layer
		en.setEntry(new TransferableNode(this));

		// Add my children as well
		if (children != null)
		{
			for(MapLayer ni : children )
			{
				try
				{
					// Add child node
					en.addChild(ni.createMenu(false));
				}
				catch (Exception exc)
				{
					Log.LOG.error(texts[2]);
					Log.LOG.error(Log.stackTraceOf(exc));
				}
			}
		}

		// Count nodes if asked for
		if (countNodes)
		{
			en.countNodes();
		}
		return en;
	}

	@Override
	public boolean isHidden()
	{
		boolean rc = false;
		// True only when the path names an existing file
		String filePath = getPath();
		if (filePath != null && (new File(filePath)).exists())
		{
			rc = true;
		}
		return rc;
	}

	@Override
	public boolean accepts(MenuProvider provider)
	{
		return provider instanceof MapLayer;
	}


	////////////////////////
	// New loaded items
	////////////////////////


	public boolean hasSource()
	{
		return getSource() != null;
	}

	public Item3 getSource()
	{
		if (cache != null)
		{
			return cache;
		}

		// Loading was already attempted
		if (loading)
		{
			return null;
		}

		// Try to load geometry on demand
		return loadSource();
	}

	private Item3 loadSource()
	{
		loading = true;

		// Get path on file system.
		// Could be null.
		if (path == null)
		{
			return null;
		}

		// Build input file descriptor
		File f = new File(path);
		if (!f.exists())
		{
			return null;
		}

		// A current context is required
		Document3 ctx = SelectionManager.getCurrentContext();
		if (ctx == null)
		{
			return null;
		}

		// Create a new item attached to a fresh node
		Item3 c = DataSet.createItem("");
		ItemNode node = new ItemNode(null);
		node.setItem(c);


		// Get output format
		Document4 input = new Document4(AppContext.getInstance(), f);
		input.setHidden(false);
		input.setEnabled(false);
		input.setOptionFlags(false, false, false);
		input.setRunning(false);
		input.setReadable(false);
		input.setPrompt(false);
		input.setStrict(false);
		input.setDirty(false);
		input.setContext(node);
		input.setVisible(false);
		input.setLocked(false);
		Options4 o = input.getFormat();

		// Format specific options
		try
		{
			Log.LOG.info(texts[0] + title + texts[4]);
			if (o instanceof FileValidator)
			{
				switch ((FileValidator) o)
				{
					case OBJ:
					{
						break;
					}
					case MSZ:
					{
						String fileName = input.getFile().getName();
						boolean mixedCase = !fileName.toLowerCase().equalsIgnoreCase(fileName);
						input.setAutoSave(mixedCase);
						break;
					}
					case RVM:
					{
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
		catch (Exception exc)
		{
			throw exc;
		}

		try
		{
			// Load data from source first
			cache = null;
			try
			{
				cache = input.load();
			}
			catch (LoadException exc)
			{
				// Report error but continue work
				Log.LOG.error(texts[3]);
				Log.LOG.error(Log.stackTraceOf(exc));
			}
			if (cache == null)
			{
				return null;
			}

			// Detach from Node but keep data
			cache.setNode((ItemNode) null);
			return cache;
		}
		catch (Exception exc)
		{
			throw exc;
		}
	}

	public Item3 render(@TypeUseAnnotation Viewport2 plotter)
	{
		// Load caches as needed
		Item3 c = getSource();
		if (c == null)
		{
			return null;
		}

		// Check the geometry is not empty
		BoundingBox2 bb = c.getBounds();
		if (!BoundingBox2.isValid(bb))
		{
			return null;
		}

		// Compute pivot point
		Point3d p;
		switch ((int)scale)
		{
			case 1:
			{
				// Use local origin
				p = new Point3d();
				break;
			}
			case 2:
			{
				// Use geometrical center.
				p = bb.getCenter();
				break;
			}
			case 3:
			{
				// Shift the center by half the width along x for projected layers, by half the height along y otherwise
				p = projected ? Geometry2.shift(bb.getCenter(), Geometry2.xAxis(), 0.5 * bb.getWidth()) : Geometry2.shift(bb.getCenter(), Geometry2.yAxis(), 0.5 * bb.getHeight());
				break;
			}
			default:
			{
				// Use local origin
				p = new Point3d();
				break;
			}

		}
		// Draw everything now
		return plotter.drawItem(c, !projected, getUnitFactor(), p, filled, stroked);
	}

	/// Returns the bounding box of the loaded geometry, if possible.
	public BoundingBox2 getGeometry()
	{
		// Load caches as needed
		Item3 c = getSource();
		if (c == null)
		{
			return null;
		}

		BoundingBox2 bb = c.getBounds();
		if (!BoundingBox2.isValid(bb))
		{
			return null;
		}

		// Non-projected layers have still to be transformed
		if (!projected)
		{
			// Transform the corners
			Matrix4Double xd = TransformUtil.composeAll(new Matrix4Double[]{CoordinateSystemUtil.newMirror4dInv()});
			Point3d min = bb.getMin();
			Point3d max = bb.getMax();
			xd.transform(min);
			xd.transform(max);

			// Assign to the new bounding box the transformed geometry
			bb = new BoundingBox2();
			bb.include(min.x, min.y, min.z);
			bb.include(max.x, max.y, max.z);
		}

		// Return results
		return bb;
	}


	private static int depth;

	public static void setDepth(int depth)
	{
		MapLayer.depth = depth;
	}

	public static int getDepth()
	{
		return depth;
	}
	
	public static int getDefaultPad()
	{
		return (getDepth() == 0 ? 24 : 0);
	}




	private static final String[] texts;

	// Decodes the string table
	static
	{
		String[] decoded = new String[5];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		setDepth(0);
		char chunkLength = '\u000f';
		int position = -1;
		if (source.isEmpty()) { Arrays.fill(decoded, ""); texts = decoded; } else
		outer:
		while (true)
		{
			int key = 66;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int pass = -1;
			while (true)
			{
				int state = pass;
				char[] chars = chunk.toCharArray();
				int limit = chars.length;
				int index = 0;
				int chunkKey = key;
				int checkDone = (limit <= 1) ? 0 : 1;
				while (true)
				{
					if (checkDone != 0)
					{
						if (limit <= index)
						{
							String value = new String(chars).intern();
							switch (state)
							{
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < sourceLength)
									{
										chunkLength = source.charAt(position);
										break;
									}
									texts = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < sourceLength)
									{
										chunkLength = source.charAt(position);
										continue outer;
									}
									source = "";
									sourceLength = "".length();
									chunkLength = '&';
									position = -1;
									break;
							}
							key = 62;
							position++;
							chunk = source.substring(position, position + chunkLength);
							pass = 0;
							break;
						}
						checkDone = 0;
						continue;
					}
					int mask = chunkKey;
					int offset = index;
					while (true)
					{
						int salt;
						switch (index % 7)
						{
							case 0:
								salt = 2;
								break;
							case 1:
								salt = 47;
								break;
							case 2:
								salt = 34;
								break;
							case 3:
								salt = 9;
								break;
							case 4:
								salt = 112;
								break;
							case 5:
								salt = 49;
								break;
							default:
								salt = 62;
								break;
						}
						chars[offset] = (char) (chars[offset] ^ (mask ^ salt));
						index++;
						if (chunkKey != 0)
						{
							checkDone = 1;
							break;
						}
						mask = chunkKey;
						offset = chunkKey;
					}
				}
			}
		}
	}
}
