package unnamed;

import geometry.Vector2Float;
import geometry.Vector4Double;
import geometry.Matrix3Double;
import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint2f;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ScanPage
{
	private static final String TAG_URL;
	
	private static final String TAG_OFFSET;
	
	private static final String TAG_SOURCE_CORNER_D;
	
	private static final String TAG_SOURCE_CORNER_C;
	
	private static final String TAG_SOURCE_CORNER_B;
	
	private static final String TAG_SOURCE_CORNER_A;
	
	private static final String STRING_27;
	
	private static final String STRING_11;
	
	private static final String TAG_SIZE_MAX;
	
	private static final String TAG_SIZE_MIN;
	
	private static final String TAG_RESOLUTION;
	
	private static final String TAG_TYPE;
	
	private static final String TAG_NAME;
	
	private static final String TAG_INDEX;
	
	public static final String TAG_FILE;
	
	public static final String TAG_STATE;
	
	public static final String STRING_28;
	
	public static final String STRING_42;
	
	public static final String DEFAULT_LABEL;
	
	public static final int DEFAULT_IMAGE_SIZE = 512;
	
	public static final float MAX_EXTENT = 51.2F;
	
	private static final double MIN_SCALE = 0.0;
	
	private static final double MAX_SCALE = 5.0;
	
	private boolean enabled;
	
	private boolean valid;
	
	private String sourceName;
	
	private String label;
	
	private String parentId;
	
	@TypeUseMarker
	private Matrix3Double transform;
	
	@TypeUseMarker
	private Matrix3Double inverseTransform;
	
	@TypeUseMarker
	private Path file;
	
	@TypeUseMarker
	private String url;
	
	@Deprecated
	@TypeUseMarker
	private Vector2Float rotation;
	
	@Deprecated
	private double scale;
	
	@Deprecated
	private MutablePoint2f offset;
	
	@TypeUseAnnotation
	private PageCorners sourceCorners;
	
	@TypeUseAnnotation
	private PageCorners targetCorners;
	
	private double resolution;
	
	private DoubleRange size;
	
	private boolean explicitSize;
	
	private int index;
	
	@TypeUseAnnotation
	private Location2 state;
	
	private static int[] ordinalCache;
	
	private static final String[] STRINGS;
	
	public void setState(Location2 newState)
	{
		state = newState;
	}
	
	public Location2 getState()
	{
		return state;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public boolean isValid()
	{
		return valid;
	}
	
	public boolean isUnconverted()
	{
		return isValid() && getState() != Location2.UNCONVERTED ? false : true;
	}
	
	public boolean isLocRaw()
	{
		return getState() == Location2.LOC_RAW;
	}
	
	public boolean isPublished()
	{
		return getState() == Location2.PUBLISHED;
	}
	
	public double getScale()
	{
		return computeScale(transform);
	}
	
	public double getMaxWidth()
	{
		return MAX_EXTENT;
	}
	
	public double getMaxHeight()
	{
		return MAX_EXTENT;
	}
	
	public MutablePoint3f getSourceCornerA()
	{
		return sourceCorners.cornerA;
	}
	
	public MutablePoint2f getSourceCornerB()
	{
		return sourceCorners.cornerB;
	}
	
	public MutablePoint3f getSourceCornerC()
	{
		return sourceCorners.cornerC;
	}
	
	public MutablePoint2f getSourceCornerD()
	{
		return sourceCorners.cornerD;
	}
	
	public MutablePoint3f getTargetCornerA()
	{
		return targetCorners.cornerA;
	}
	
	public MutablePoint3f getTargetCornerC()
	{
		return targetCorners.cornerC;
	}
	
	public MutablePoint2f getTargetCornerB()
	{
		return targetCorners.cornerB;
	}
	
	public MutablePoint2f getTargetCornerD()
	{
		return targetCorners.cornerD;
	}
	
	public void setTargetCornerA(MutablePoint3f a)
	{
		targetCorners.setCornerA(a);
	}
	
	public void setTargetCornerC(MutablePoint3f c)
	{
		targetCorners.setCornerC(c);
	}
	
	public void setTargetCornerB(MutablePoint2f c)
	{
		targetCorners.setCornerB(c);
	}
	
	public void setTargetCornerD(MutablePoint2f d)
	{
		targetCorners.setCornerD(d);
	}
	
	public boolean hasFile()
	{
		return file != null;
	}
	
	public String getName()
	{
		if (CollectionUtil.isEmpty(sourceName))
		{
			sourceName = FileUtil.baseName(CollectionUtil.orDefault(file, "").toString());
		}
		return (String) CollectionUtil.orDefault((Object) sourceName, (Object) "");
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public void setFile(Path file)
	{
		setFile(file, null);
	}
	
	public void setFile(Path file, CampaignItem parentItem)
	{
		setFile(file, parentItem,false);
	}
	
	public void setFile(Path file, CampaignItem parentItem, final boolean loadSize)
	{
		this.file = file;
		if (loadSize)
		{
			loadSize(parentItem);
		}
	}
	
	public Path getFile()
	{
		return file;
	}
	
	@TypeUseMarker
	public Path resolveFile(@TypeUseMarker final CampaignItem ctx)
	{
		switch (state)
		{
			case UNCONVERTED:
				return getFile();
			case LOC_RAW:
			case PUBLISHED:
				return ctx == null ? null : ctx.resolve(getFile(), state);
			default:
				return null;
		}
	}
	
	@TypeUseMarker
	public String getFileName()
	{
		return hasFile() ? file.getFileName().toString() : null;
	}
	
	@TypeUseMarker
	public String getDisplayName()
	{
		return hasFile() ? FileUtil.baseName(file.getFileName().toString(), STRINGS[23]) : null;
	}
	
	public ScanPage()
	{
		enabled = true;
		valid = true;
		sourceName = null;
		label = null;
		parentId = "";
		transform = null;
		inverseTransform = null;
		file = null;
		url = null;
		rotation = null;
		scale = 1.0;
		offset = new MutablePoint2f(0,0);
		sourceCorners = new PageCorners();
		targetCorners = new PageCorners();
		explicitSize = false;
		index = 0;
		state = Location2.UNCONVERTED;
		sourceName = "";
		label = STRINGS[5];
		rotation = new Vector2Float(1.0F, 0.0F);
		index = 0;
		explicitSize = false;
		size = new DoubleRange(MIN_SCALE, MAX_SCALE);
		resolution = size.getMin();
		validateSize();
		if (Settings4.getGuard() == null)
		{
			setOrdinalCache(new int[5]);
		}
	}
	
	private boolean validateSize()
	{
		return setSize(DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE);
	}
	
	public boolean loadSize(@TypeUseMarker final CampaignItem ctx)
	{
		if (ctx == null) return false;
		Path file = resolveFile(ctx);
		if (CollectionUtil.isMissing(file)) return false;
		Dimension dimension = ImageUtil.readDimensions(file.toFile());
		if (dimension == null)
		{
			return validateSize();
		}
		return setSize(dimension.width, dimension.height);
	}
	
	private boolean setSize(final int width, final int height)
	{
		if (width > 0 && height > 0)
		{
			final float scaledWidth = ((float) width) / 10.0F;
			final float scaledHeight = ((float) height) / 10.0F;
			sourceCorners.cornerB = new MutablePoint2f((float) 0,(float) 0);
			sourceCorners.cornerA = new MutablePoint3f((float) 0,(float) resolution,(float) 0);
			sourceCorners.cornerD = new MutablePoint2f(width - 1.0F, height - 1.0F);
			sourceCorners.cornerC = new MutablePoint3f(-scaledWidth, (float) resolution, -scaledHeight);
			updateMatrices(true);
			return true;
		}
		Log.LOG.error(String.format(STRINGS[14], width, height));
		return false;
	}
	
	public ScanPage(ScanPage other)
	{
		enabled = true;
		valid = true;
		sourceName = null;
		label = null;
		parentId = "";
		transform = null;
		inverseTransform = null;
		file = null;
		url = null;
		rotation = null;
		scale = 1.0;
		offset = new MutablePoint2f(0,0);
		sourceCorners = new PageCorners();
		targetCorners = new PageCorners();
		explicitSize = false;
		index = 0;
		copyFrom(other);
	}
	
	public static ScanPage copyOf(final ScanPage page)
	{
		final ScanPage copy = new ScanPage();
		copy.copyFrom(page);
		return copy;
	}
	
	public void copyFrom(final ScanPage page)
	{
		sourceName = page.sourceName;
		label = page.label;
		file = page.file;
		url = page.url;
		rotation = new Vector2Float(page.rotation);
		offset = new MutablePoint2f(page.offset);
		sourceCorners = new PageCorners(page.sourceCorners);
		targetCorners = new PageCorners(page.targetCorners);
		size = new DoubleRange(page.size);
		enabled = page.enabled;
		valid = page.valid;
		scale = page.scale;
		resolution = page.resolution;
		index = page.index;
		explicitSize = page.explicitSize;
		state = page.state;
	}
	
	public boolean hasExplicitSize()
	{
		return explicitSize;
	}
	
	public DoubleRange getSizeObject()
	{
		return size;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	// Normalizes separators, then splits on tabs or, failing that, on spaces.
	private String[] splitValues(final String value)
	{
		final int[] guard = getOrdinalCache();
		String s = value.trim().replaceAll("", "");
		boolean test = guard == null;
		while (true)
		{
			if (test)
			{
				if (!s.contains(STRINGS[22]))
				{
					if (s.contains("\t"))
					{
						final String[] parts = s.split("\t");
						if (guard == null)
						{
							return parts;
						}
					}
					return s.split(" ");
				}
				test = false;
				continue;
			}
			s = s.replaceAll(STRINGS[47], " ");
			test = true;
		}
	}
	
	public void readXml(final Element element)
	{
		sourceName = TextUtil.getText(element, STRINGS[26]);
		label = TextUtil.getText(element, STRINGS[2]);
		index = TextUtil.getInt(element, STRINGS[1]);
		final String file = TextUtil.getText(element, STRINGS[21]);
		String state = TextUtil.getText(element, STRINGS[30]);
		this.state = CollectionUtil.parseEnum(Location2.class, state, Location2.PUBLISHED);
		if (!CollectionUtil.isEmpty(file))
		{
			setFile(Paths.get(file));
		}
		Element parentElement = (Element) element.getElementsByTagName(STRINGS[45]).item(0);
		if (parentElement != null && parentElement.hasAttribute(STRINGS[48])
			&& parentElement.getAttribute(STRINGS[25]).equals(STRINGS[18])
			&& parentElement.hasAttribute(STRINGS[3]))
		{
			setGroupId(parentElement.getAttribute(STRINGS[12]));
		}
		valid = false;
		valid = readCorners(element);
		if (valid)
		{
			updateTransforms();
		}
		double width = TextUtil.getDouble(element, STRINGS[40], Double.NaN);
		if (Double.isNaN(width)) width = TextUtil.getDouble(element, STRINGS[46], Double.NaN);
		double height = TextUtil.getDouble(element, STRINGS[43], Double.NaN);
		if (Double.isNaN(height)) height = TextUtil.getDouble(element, STRINGS[9], Double.NaN);
		
		explicitSize = false;
		if (Double.isFinite(width) && Double.isFinite(height))
		{
			size = new DoubleRange(width, height);
			explicitSize = true;
		}
		this.resolution = TextUtil.getDouble(element, STRINGS[41], Double.NaN);
		if (Double.isNaN(resolution) && size != null) resolution = size.getMin();
		String url = TextUtil.getText(element, STRINGS[10]);
		if (url != null)
			setUrl(url);
	}
	
	public double getResolution()
	{
		return resolution;
	}
	
	public void setResolution(double resolution)
	{
		this.resolution = resolution;
	}
	
	public void updateTransforms()
	{
		updateMatrices(true);
	}
	
	private boolean readCorners(final Element element)
	{
		final int[] guard = getOrdinalCache();
		final MutablePoint3f cornerA = parsePoint3f(TextUtil.getText(element, STRINGS[6]));
		if (cornerA != null)
		{
			sourceCorners.cornerA = cornerA;
			if (guard == null)
			{
				final MutablePoint2f cornerB = parsePoint2f(TextUtil.getText(element, STRINGS[44]));
				if (cornerB != null)
				{
					sourceCorners.cornerB = cornerB;
					if (guard == null)
					{
						final MutablePoint3f cornerC = parsePoint3f(TextUtil.getText(element, STRINGS[16]));
						if (cornerC != null)
						{
							sourceCorners.cornerC = cornerC;
							if (guard == null)
							{
								final MutablePoint2f cornerD = parsePoint2f(TextUtil.getText(element, STRINGS[20]));
								if (cornerD != null)
								{
									sourceCorners.cornerD = cornerD;
									if (guard == null)
									{
										return true;
									}
								}
								Log.LOG.error(STRINGS[13] + getName() + STRINGS[0]);
								return false;
							}
						}
						Log.LOG.error(STRINGS[13] + getName() + STRINGS[15]);
						return false;
					}
				}
				Log.LOG.error(STRINGS[13] + getName() + STRINGS[7]);
				return false;
			}
		}
		Log.LOG.error(STRINGS[29] + getName() + STRINGS[24]);
		return false;
	}
	
	private MutablePoint3f parsePoint3f(final String str)
	{
		final String[] values = str != null ? splitValues(str) : null;
		if (!CollectionUtil.isEmpty(values))
		{
			MutablePoint3f pt = new MutablePoint3f();
			pt.x = Float.parseFloat(values[0].trim());
			pt.y = Float.parseFloat(values[1].trim());
			if (values.length > 2)
			{
				pt.z = Float.parseFloat(values[2].trim());
			}
			return CoordinateSystemUtil.convert(pt);
		}
		return null;
	}
	
	private MutablePoint2f parsePoint2f(final String str)
	{
		final String[] values = str != null ? splitValues(str) : null;
		if (values != null && values.length > 1)
		{
			MutablePoint2f pt = new MutablePoint2f();
			pt.x = Float.parseFloat(values[0].trim());
			pt.y = Float.parseFloat(values[1].trim());
			return pt;
		}
		return null;
	}
	
	public void writeXml(final Document document, final Element element, final int index)
	{
		if (file != null || isUnconverted())
		{
			TokenizerFactory.appendElement(document, element, STRINGS[34], String.valueOf(index));
			final String name = getName();
			if (!CollectionUtil.isEmpty(name))
			{
				TokenizerFactory.appendElement(document, element, STRINGS[38], name);
			}
			TokenizerFactory.appendElement(document, element, STRINGS[8], STRINGS[33]);
			TokenizerFactory.appendElement(document, element, STRINGS[45], Objects.toString(getFile(), null));
			if (state != Location2.PUBLISHED)
			{
				TokenizerFactory.appendElement(document, element, STRINGS[50], state.name());
			}
			if (Double.isFinite(resolution))
			{
				TokenizerFactory.appendElement(document, element, STRINGS[31], String.valueOf(resolution));
			}
			if (size != null)
			{
				if (Double.isFinite(getSizeObject().getMin()))
				{
					TokenizerFactory.appendElement(document, element, STRINGS[35], String.valueOf(getSizeObject().getMin()));
				}
			}
			if (size != null)
			{
				if (Double.isFinite(getSizeObject().getMax()))
				{
					TokenizerFactory.appendElement(document, element, STRINGS[49], String.valueOf(getSizeObject().getMax()));
				}
			}
			if (url == null)
			{
				final int prec = 3;
				String str = InfoList.format(getSourceCornerA());
				TokenizerFactory.appendElement(document, element, STRINGS[19], str);
				final float x = (float) (Math.round(getSourceCornerB().x * Math.pow(10.0, (double) prec)) / Math.pow(10.0, (double) prec));
				final float y = (float) (Math.round(getSourceCornerB().y * Math.pow(10.0, (double) prec)) / Math.pow(10.0, (double) prec));
				str = String.valueOf((int) x) + " " + String.valueOf((int) y);
				TokenizerFactory.appendElement(document, element, STRINGS[36], str);
				str = InfoList.format(getSourceCornerC());
				TokenizerFactory.appendElement(document, element, STRINGS[17], str);
				final float u = (float) (Math.round(getSourceCornerD().x * Math.pow(10.0, (double) prec)) / Math.pow(10.0, (double) prec));
				final float v = (float) (Math.round(getSourceCornerD().y * Math.pow(10.0, (double) prec)) / Math.pow(10.0, (double) prec));
				str = String.valueOf((int) u) + " " + String.valueOf((int) v);
				TokenizerFactory.appendElement(document, element, STRINGS[37], str);
				document.createElement(STRINGS[32]);
				str = ((int) offset.x) + " " + ((int) offset.y);
				TokenizerFactory.appendElement(document, element, STRINGS[4], str);
			}
		}
		if (url != null)
		{
			TokenizerFactory.appendElement(document, element, STRINGS[39], url);
		}
	}
	
	public void setGroupId(String parentId)
	{
		this.parentId = parentId;
	}
	
	public String getGroupId()
	{
		return parentId;
	}
	
	public double getRotationAngle()
	{
		double value;
		if (rotation.y > 0.0)
		{
			value = Math.atan2(rotation.y, rotation.x);
		}
		else
		{
			value = Math.atan2(-rotation.y, rotation.x);
		}
		return value;
	}
	
	public void resetTargetCorners()
	{
		targetCorners.reset();
	}
	
	public void copyCornersFromSource()
	{
		sourceCorners.copyFrom(targetCorners);
		resetTargetCorners();
		updateMatrices(true);
	}
	
	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final ScanPage that = ScanPage.class.cast(o);
		return sameAs(that);
	}
	
	public boolean sameAs(final ScanPage that)
	{
		return that != null &&
			CollectionUtil.equal(Boolean.valueOf(enabled), Boolean.valueOf(that.enabled)) &&
			CollectionUtil.equal(Boolean.valueOf(valid), Boolean.valueOf(that.valid)) &&
			CollectionUtil.equal(offset, that.offset) &&
			CollectionUtil.equal((Object) sourceName, (Object) that.sourceName) &&
			CollectionUtil.equal((Object) label, (Object) that.label) &&
			CollectionUtil.equal(file, that.file) &&
			CollectionUtil.equal((Object) url, (Object) that.url) &&
			CollectionUtil.equal(rotation, that.rotation) &&
			CollectionUtil.equal(Double.valueOf(scale), Double.valueOf(that.scale)) &&
			CollectionUtil.equal(sourceCorners, that.sourceCorners) &&
			CollectionUtil.equal(targetCorners, that.targetCorners) &&
			CollectionUtil.equal(Double.valueOf(resolution), Double.valueOf(that.resolution)) &&
			CollectionUtil.equal(size, that.size) &&
			CollectionUtil.equal(Integer.valueOf(index), Integer.valueOf(that.index));
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(enabled, valid, offset, sourceName, label, file, url, rotation, scale, sourceCorners, targetCorners, resolution, size, index);
	}
	
	public Path resolveAbsolutePath(final CampaignItem ctx)
	{
		final Path filePath = resolveFile(ctx);
		if (CollectionUtil.isMissing(filePath)) return null;
		return filePath.isAbsolute() ? filePath : ctx.getDirectory().resolve(filePath);
	}
	
	public boolean deleteFile(final CampaignItem ctx)
	{
		try
		{
			if (state == Location2.UNCONVERTED) return true;
			final Path filePath = resolveFile(ctx);
			if (CollectionUtil.isMissing(filePath)) return false;
			Files.delete(filePath);
			return true;
		} catch (IOException e)
		{
			Log.LOG.error(Log.toMessage(e));
			return false;
		}
	}
	
	@TypeUseAnnotation
	public void updateMatrices(final boolean forceUpdate)
	{
		if (forceUpdate || transform == null)
		{
			transform = buildTransform(getSourceCornerB(), getSourceCornerD(), getSourceCornerA(), getSourceCornerC());
			inverseTransform = TransformUtil.invert(transform);
		}
	}
	
	@TypeUseAnnotation
	protected static Matrix3Double buildTransform(final MutablePoint2f p1, final MutablePoint2f p2, final MutablePoint3f w1, final MutablePoint3f w2)
	{
		Matrix4Double w = new Matrix4Double();
		w.m00 = w1.xValue();
		w.m01 = -w1.zValue();
		w.m02 = 1.0;
		w.m10 = w1.zValue();
		w.m11 = w1.xValue();
		w.m13 = 1.0;
		final int[] guard = getOrdinalCache();
		w.m20 = w2.xValue();
		w.m21 = -w2.zValue();
		w.m22 = 1.0;
		w.m30 = w2.zValue();
		w.m31 = w2.xValue();
		w.m33 = 1.0;
		w = TransformUtil.invert(w);
		final Vector4Double r = new Vector4Double(p1.xValue(), p1.yValue(), p2.xValue(), p2.yValue());
		final Vector4Double v1 = new Vector4Double(r);
		w.transform(v1);
		final Matrix3Double result = new Matrix3Double();
		result.m00 = v1.x;
		result.m01 = -v1.y;
		result.m02 = v1.z;
		result.m10 = v1.y;
		result.m11 = v1.x;
		result.m12 = v1.w;
		result.m22 = 1.0;
		if (guard != null)
		{
			Settings4.setGuard(new Settings4[3]);
		}
		return result;
	}
	
	public double getTransformScale()
	{
		return computeScale(transform);
	}
	
	private static double computeScale(Matrix3Double m)
	{
		return Math.sqrt(m.m00 * m.m00 + m.m10 * m.m10);
	}
	
	@TypeUseAnnotation
	public MutablePoint3d mapToSource(final double x, final double y)
	{
		if (inverseTransform == null) return new MutablePoint3d();
		MutablePoint3d point = new MutablePoint3d(x, y, 1.0);
		updateMatrices(false);
		inverseTransform.transform(point);
		return new MutablePoint3d(point.x, 0.0, point.y);
	}
	
	public MutablePoint2d mapToTarget(final MutablePoint3d pt)
	{
		final MutablePoint3d result = CoordinateSystemUtil.mirroredCopyOfVector(pt);
		if (transform != null) transform.transform(result);
		return new MutablePoint2d(result.x, result.y);
	}
	
	public MutablePoint3d mapFromTarget(final MutablePoint2d pt)
	{
		final MutablePoint3d result = new MutablePoint3d(pt.x, pt.y, 1.0);
		if (inverseTransform != null) inverseTransform.transform(result);
		return CoordinateSystemUtil.convert(result);
	}
	
	public void setWidth(double width)
	{
		size.setMin(width);
	}
	
	public void setHeight(double height)
	{
		size.setMax(height);
	}
	
	public void setSizeObject(DoubleRange range)
	{
		size.copyFrom(range);
	}

	/**
	 * The range the altitude of the page may take.
	 */
	public DoubleRange getAltitudeRange()
	{
		return size;
	}
	
	public void setMinimalAltitude(double altitude)
	{
		size.setMin(altitude);
	}
	
	public void setMaximalAltitude(double altitude)
	{
		size.setMax(altitude);
	}
	
	/**
	 * The altitude the page is placed at: the height of its corners in space.
	 */
	public double getAltitude()
	{
		return resolution;
	}
	
	/**
	 * The first calibration point on the image (corner B), placed at the first point in space.
	 */
	public void setPixelCoordOne(MutablePoint2f pixel)
	{
		sourceCorners.setCornerB(pixel);
	}
	
	/**
	 * The second calibration point on the image (corner D), placed at the second point in space.
	 */
	public void setPixelCoordTwo(MutablePoint2f pixel)
	{
		sourceCorners.setCornerD(pixel);
	}
	
	/**
	 * The first calibration point in space (corner A).
	 */
	public void setMotorCoordOne(MutablePoint3f point)
	{
		sourceCorners.setCornerA(point);
	}
	
	/**
	 * The second calibration point in space (corner C).
	 */
	public void setMotorCoordTwo(MutablePoint3f point)
	{
		sourceCorners.setCornerC(point);
	}
	
	/**
	 * Whether points were placed on the page to calibrate it with: all four corners with
	 * {@code complete}, else at least one.
	 */
	public boolean isReady(boolean complete)
	{
		final int placed = getElements().size();
		return complete ? placed == 4 : placed > 0;
	}
	
	/**
	 * Takes the points placed on the page as its calibration (see {@link #copyCornersFromSource()});
	 * false when they give no usable transform.
	 */
	public boolean calibrate()
	{
		copyCornersFromSource();
		final double scale = getTransformScale();
		return scale > 0.0 && !Double.isInfinite(scale);
	}
	
	/**
	 * Builds the transforms again from the calibration points.
	 */
	public void recompute()
	{
		updateMatrices(true);
	}
	
	/**
	 * The points placed on the page that are not yet taken as its calibration: the target corners
	 * set away from the origin.
	 */
	public List<Object> getElements()
	{
		final List<Object> elements = new ArrayList<>();
		final MutablePoint3f origin3 = new MutablePoint3f();
		final MutablePoint2f origin2 = new MutablePoint2f();
		if (!origin3.equals(targetCorners.cornerA)) elements.add(targetCorners.cornerA);
		if (!origin2.equals(targetCorners.cornerB)) elements.add(targetCorners.cornerB);
		if (!origin3.equals(targetCorners.cornerC)) elements.add(targetCorners.cornerC);
		if (!origin2.equals(targetCorners.cornerD)) elements.add(targetCorners.cornerD);
		return elements;
	}
	
	public static BufferedImage renderThumbnail(Path source)
	{
		return ImageUtil.scaleToFit(ImageUtil.read(source), 1024);
	}
	
	static
	{
		// Decodes the packed string table used for XML tags and log messages.
		final String[] strings = new String[51];
		int count = 0;
		setOrdinalCache((int[]) null);
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '<';
		int position = -1;
		int key = 22;
		boolean secondBlock = false;
		if (packed.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true)
		{
			position++;
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do
			{
				final int mask;
				switch (charIndex % 7)
				{
					case 0:
						mask = 61;
						break;
					case 1:
						mask = 127;
						break;
					case 2:
						mask = 7;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 16;
						break;
					case 5:
						mask = 86;
						break;
					default:
						mask = 38;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			}
			while (charIndex < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondBlock)
			{
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u000e';
			position = -1;
			key = 59;
			secondBlock = true;
		}
		STRINGS = strings;
		TAG_SOURCE_CORNER_A = STRINGS[19];
		TAG_TYPE = STRINGS[8];
		TAG_RESOLUTION = STRINGS[31];
		STRING_27 = STRINGS[27];
		STRING_11 = STRINGS[11];
		TAG_FILE = STRINGS[45];
		TAG_SIZE_MAX = STRINGS[49];
		TAG_NAME = STRINGS[38];
		TAG_INDEX = STRINGS[34];
		TAG_OFFSET = STRINGS[4];
		TAG_URL = STRINGS[39];
		TAG_SOURCE_CORNER_B = STRINGS[36];
		STRING_42 = STRINGS[42];
		DEFAULT_LABEL = STRINGS[5];
		TAG_SOURCE_CORNER_C = STRINGS[17];
		TAG_STATE = STRINGS[50];
		TAG_SOURCE_CORNER_D = STRINGS[37];
		STRING_28 = STRINGS[28];
		TAG_SIZE_MIN = STRINGS[35];
	}

	public static int[] getOrdinalCache()
	{
		return ordinalCache;
	}

	public static void setOrdinalCache(int[] cache)
	{
		ordinalCache = cache;
	}
}
