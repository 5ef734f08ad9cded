/*
 * Reads a point cloud from a binary source into flat arrays and then builds Java 3D point shapes
 * from them. loadFile opens the source, and buildPoints samples the file once. The sampled points
 * go into two layers, each with x, y, z floats and three color bytes per point: a base layer that
 * is capped at chunkSize points and an extra layer that holds the rest. buildScene needs a prior
 * load, because it hands these arrays to Java 3D by reference and reads the extent from the
 * source. getPoints and getAllPoints return the stored points as Point3 objects, transformed by
 * the given scale when it is not the identity.
 */
package unnamed;

import filter.Workspace;

import geometry.MapScale;
import geometry.Point3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Reader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.PointArray;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.java3d.loaders.Scene;

public class PointCloudLoader extends BaseSceneLoader implements FileSceneLoader
{
	/**
	 * Default for chunkSize: the base layer holds at most two million points.
	 */
	private static final int DEFAULT_CHUNK_SIZE = 2000000;
	/**
	 * Default for sampleLimit: at most forty million points are planned for loading from one file.
	 */
	private static final int DEFAULT_MAX_SIZE = 40000000; 

	/**
	 * Set by loadFile; buildScene reads its metadata, so a scene can only be built after a load.
	 */
	private BinaryUtil source;
	private int chunkSize;
	private int sampleLimit;

	/**
	 * Base-layer data, three entries per point at offset 3·index: x, y, z here and three color
	 * bytes in colors. Java 3D renders these arrays by reference, so later writes show up in the
	 * scene.
	 */
	private float[] coords;
	private byte[] colors;

	/**
	 * Same layout for the points outside the base layer; buildScene draws them as a second,
	 * non-pickable shape.
	 */
	private float[] extraCoords;
	private byte[] extraColors;
	private int pointCount; // number of points in the pickable base layer
	private int totalPoints; // number of points loaded, base and extra layers

	/**
	 * One appearance is shared by the shapes of every loader, so one size change affects every
	 * point cloud on screen.
	 */
	private static final ShaderAppearance pointAppearance;

	static {
		pointAppearance = new ShaderAppearance();
		
		PointAttributes pointAttributes = new PointAttributes();
		// Lets setPointSize2 change the size after the appearance is already live in a scene
		// graph.
		pointAttributes.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
		pointAttributes.setPointSize(3.5f);
		
		pointAppearance.setPointAttributes(pointAttributes);
	}
	
	/**
	 For tuning 3D display pixel size
	 */
	public static void setPointSize2(double readOnlyProperty) {
		PointCloudLoader.pointAppearance.getPointAttributes().setPointSize(
				(float)readOnlyProperty);
	}
	
	/**
	 * @param chunkSize maximum number of points in the pickable base layer
	 * @param sampleLimit maximum number of points that will be loaded
	 */
	public PointCloudLoader(int chunkSize, int sampleLimit)
	{
		this.chunkSize = chunkSize;
		this.sampleLimit = sampleLimit;
	}

	public PointCloudLoader()
	{
		this(DEFAULT_CHUNK_SIZE, DEFAULT_MAX_SIZE);
	}

	@Override
	public Scene load(String fileName) throws FileNotFoundException,
			IncorrectFormatException, ParsingErrorException {
		// Only fills the point arrays; the Scene result is null, and buildScene builds the scene
		// graph.
		loadFile(FileUtil.toFile(fileName));
		return null;
	}

	@Override
	public Scene load(URL url) throws FileNotFoundException,
			IncorrectFormatException, ParsingErrorException {
		loadFile(FileUtil.toFile(url.getFile()));
		return null;
	}

	@Override
	public Scene load(Reader reader) throws FileNotFoundException,
			IncorrectFormatException, ParsingErrorException {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void importFile(File file) throws FileNotFoundException,
			IncorrectFormatException, ParsingErrorException {
		throw new UnsupportedOperationException();
	}

	@Override
	public byte[] loadData(File file) throws FileNotFoundException,
			IncorrectFormatException, ParsingErrorException {
		loadFile(FileUtil.resolve(file));
		return null;
	}

	@Override
	public TreeNode3 createParser() {
		throw new UnsupportedOperationException();
	}

	private void loadFile(File file)
	{
		source = BinaryUtil.open(file, true);
		buildPoints();
	}

	private void buildPoints()
	{
		assert source != null;

		// The arrays are filled once per loader, so a second load on the same instance opens the
		// new source but leaves the first file's points in place.
		if(extraCoords == null)
		{
			SpriteLayer layer = source.getLayer();

			long sampleSize;
			long totalPoints = layer.getDuration();

			// calculate sample size
			sampleSize = Math.min(sampleLimit, totalPoints);
			// Read stride: 100,000,000 file points with sampleLimit 40,000,000 give ceil(2.5) = 3,
			// so every third point is read; a file under the limit gives stride 1.
			int skip = (int) Math.ceil((float) totalPoints / sampleLimit);

			// Worked example: with sampleSize 40,000,000 and chunkSize 2,000,000, the loop stops
			// at curStep 20, since 40,000,000 / 20 is not more than 2,000,000.
			int curStep = 1;

			// every curStep-th point goes to the base layer, which may hold at most chunkSize points
			while ((float) sampleSize / curStep > chunkSize)
				curStep++;

			// calculate per layer sample sizes
			int s1 = (int)((float)sampleSize / curStep);
			// In that example s1 = 2,000,000 base points and s2 = 38,000,000 extra points; each
			// array is sized at three entries per point.
			int s2 = (int)sampleSize - s1;

			int i1 = 0, i2 = 0;
			int count = 0;

			coords = new float[s1 * 3];
			colors = new byte[s1 * 3];

			extraCoords = new float[s2 * 3];
			extraColors = new byte[s2 * 3];

			FloatBuffer coords2Buf = FloatBuffer.wrap(extraCoords);
			ByteBuffer colors2Buf = ByteBuffer.wrap(extraColors);

			FloatBuffer coordsBuf = FloatBuffer.wrap(coords);
			ByteBuffer colorsBuf = ByteBuffer.wrap(colors);

			try
			{
				// The offset inside the current chunk is declared outside the chunk loop so the
				// stride runs on across chunk boundaries: with chunk length 10 and skip 3, offsets
				// 0, 3, 6 and 9 are read, then 12 becomes 2 in the next chunk.
				int b = 0;

				// iterate chunks
				chunks:
				for(Iterator<Chunk> i = layer.iterator(); i.hasNext();)
				{
					Chunk chunk = i.next();
					
					for(; b < chunk.length; b += skip)
					{
						// Reading stops as soon as sampleSize points are stored, even if chunks
						// remain.
						if(count >= sampleSize) break chunks;
						
						float x = chunk.valueAt(b, layer.tintR).floatValue();
						float y = chunk.valueAt(b, layer.tintG).floatValue();
						float z = chunk.valueAt(b, layer.tintB).floatValue();
						
						FloatBuffer coordCache;
						ByteBuffer colorCache;
						int index;
						
						// Counts 0, curStep, 2·curStep and so on go to the base layer and all
						// others to the extra layer, each layer with its own running index, i1 or
						// i2.
						boolean isBase = (count%curStep != 0) ? false : true;

						coordCache = isBase ? coordsBuf : coords2Buf;
						colorCache = isBase ? colorsBuf : colors2Buf;
						index = isBase ? i1++ : i2++;
						
						// Absolute puts write at 3·index without moving the buffer position.
						coordCache.put(3 * index + 0, x);
						coordCache.put(3 * index + 1, y);
						coordCache.put(3 * index + 2, z);						
						
						colorCache.put(3 * index + 0, chunk.valueAt(b, layer.originY).byteValue());
						colorCache.put(3 * index + 1, chunk.valueAt(b, layer.originZ).byteValue());
						colorCache.put(3 * index + 2, chunk.valueAt(b, layer.sizeX).byteValue());

						count++;
					}

					// carry the remaining offset over into the next chunk
					b %= chunk.length;
				}
			}
			catch(Throwable t)
			{
				// A failure while reading is only logged; the counts below are still set from
				// sampleSize, and the arrays keep what was written before the failure.
				Log.LOG.error(Log.describe(t));
			}
			
			// This is the field; the local of the same name above holds the file's full point
			// count.
			this.totalPoints = (int)sampleSize;
			pointCount = s1;

			layer.close();
		}
	}

	@Override
	public LoadInfo buildScene(LoadInfo info, AppContext process, ProgressReporter reporter)
	{
		String[] strings = getStrings();

		BranchGroup root = info.root;

		// Earlier content is removed, so each call replaces the previous cloud under info.root.
		root.removeAllChildren();
		
		InfoList options = SelectionManager.getCurrentSettings();
		Workspace crs = options.getWorkspace();
		
		TransformGroup group = new TransformGroup();
		
		Log.LOG.error(logPrefix);
		
		// The workspace transform is set on the one group that holds both point shapes.
		MapScale scale = Context3.getTransform(crs, true);
		group.setTransform(new Transform3D(scale));

		// The second shape exists only when some points fell outside the base layer, and it is not
		// pickable, so picking hits only base points.
		if(totalPoints > pointCount)
		{
			PointArray array2 = new PointArray(totalPoints - pointCount, 
				PointArray.COORDINATES | PointArray.COLOR_3 | PointArray.BY_REFERENCE,
				0, null, 0, null);
	
			array2.setCoordRefFloat(extraCoords);
			array2.setColorRefByte(extraColors);
	
			Shape3D extraPoints = new Shape3D(array2, pointAppearance);
			extraPoints.setPickable(false);
	
			group.addChild(extraPoints);
		}
		
		PointArray array = new PointArray(pointCount, 
			PointArray.COORDINATES | PointArray.COLOR_3 | PointArray.BY_REFERENCE,
			0, null, 0, null);

		array.setCoordRefFloat(coords);
		array.setColorRefByte(colors);

		Shape3D sh = new Shape3D(array, pointAppearance);
		sh.setPickable(true);

		group.addChild(sh);
		
		root.addChild(group);
		
		// The extent comes from the source's metadata, not from the sampled points.
		info.extent = source.getMetadata().getExtent();

		if(strings == null)
			StateHolder.setInstances(new StateHolder[1]);

		return info;
	}

	public ArrayList<Point3> getPoints(MapScale scale)
	{
		// Covers the base layer only; getAllPoints appends the extra layer.
		ArrayList<Point3> list = new ArrayList<Point3>(pointCount);

		MapScale identity = new MapScale();
		identity.setIdentity();
		// fast is true when scale differs from the identity, and only then is each point
		// transformed.
		boolean fast = (identity.equals(scale)) ? false : true;
		
		for(int i = 0; i < pointCount; i++)
		{
			Point3 point = CoordinateSystemUtil.createPoint(
				coords[i * 3 + 0], coords[i * 3 + 1], coords[i * 3 + 2]);

			if(fast)
				scale.transform(point);
			
			list.add(point);
		}

		return list;
	}

	public ArrayList<Point3> getAllPoints(MapScale scale)
	{
		ArrayList<Point3> list = getPoints(scale);
		// Base points come first, followed by the extra points in the order they were read.
		list.ensureCapacity(totalPoints);

		MapScale identity = new MapScale();
		identity.setIdentity();
		boolean fast = (identity.equals(scale)) ? false : true;

		// totalPoints − pointCount is the size of the extra layer, s2.
		for(int i = 0; i < (totalPoints - pointCount); i++)
		{
			Point3 point = CoordinateSystemUtil.createPoint(
				extraCoords[i * 3 + 0], extraCoords[i * 3 + 1], extraCoords[i * 3 + 2]);

			if(fast)
				scale.transform(point);
			
			list.add(point);
		}

		if(StateHolder.getInstances() == null)
			setStrings(new String[5]);

		return list;
	}

	private static final String logPrefix;

	private static String[] strings15;

	public static void setStrings(String[] accept) {
		strings15 = accept;
	}

	public static String[] getStrings() {
		return strings15;
	}


	static {
		// The class initializer installs a five-element array unless one was already set.
		if(getStrings() == null)
			setStrings(new String[5]);

		// decode the stored text
		char[] chars = "".toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			int mask;
			switch(i % 7)
			{
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 98;
					break;
				case 3:
					mask = 3;
					break;
				case 4:
					mask = 66;
					break;
				case 5:
					mask = 112;
					break;
				default:
					mask = 48;
					break;
			}
			chars[i] = (char)(chars[i] ^ (68 ^ mask));
		}
		logPrefix = new String(chars).intern();
	}
}
