/*
 * Builds and maintains a Java 3D subgraph that shows a textured surface mesh for a layer, and
 * answers distance and pick queries against that layer. The constructor wires a root group holding
 * a two-child Switch and prepares a shader appearance plus a plain Appearance whose attributes
 * stay writable. updateGroup always rebuilds through loadStructure, while updateAppearance
 * rebuilds only when the layer, mode or inversion changed and otherwise rebuilds just the textures
 * whose inputs changed. Textures come from the layer's primary image, and a density texture paints
 * colour-scaled levels read through the secondary image onto a filtered copy of the primary image.
 * measureDistance and pickAt both work in the frame returned by JointFrameBuilder.frameFor for the
 * current layer, mode and inversion.
 */
package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.SpacePoint;
import geometry.Tuple3Distance;
import geometry.Vector3Double;

import annotations2.TypeUseAnnotation;

import app.image.ImageHandle;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.Transform3D;

public class Scales extends BranchGroup {
	/**
	 * Read only in buildDensityTexture, where it chooses filtering over a plain copy of the
	 * primary image.
	 */
	private static final boolean FLAG_ENABLED = true;
	/**
	 * Used twice: as a shader parameter in the constructor and as the x argument of every
	 * buildDensityTexture call.
	 */
	private static final float DEFAULT_CUTOFF = 0.5F;
	public static final int ITERATIONS = 50;
	private static final double SCALE = 100;
	/**
	 * Multiplies the frame origin in loadStructure; an origin of (0.2, 0, -1) gives a translation
	 * of (-20, 0, 100).
	 */
	public static final double UNIT_SCALE = 100.0;
	/**
	 * Seven decreasing steps that alternate between halving and dividing by five (1.0, 0.5, 0.1,
	 * ...).
	 */
	public static final double[] LEVELS;
	/**
	 * Sixteen strings used by index: some are layer-mode names compared with kind, others are
	 * property keys in pickAt, the root user data, the shader name and shader parameter names.
	 */
	private static final String[] keys;
	static {
		// Раскодирование строковых ключей.
		String[] decoded = new String[16];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int segmentLength = 17;
		int key = 100;
		boolean lastPart = false;
		int position = -1;
		// Each pass takes one segment, transforms its characters and stores the interned result;
		// after the first input runs out, one more input with its own key and segment length is
		// read, then the loop ends.
		if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 46;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 53;
					break;
				case 3:
					mask = 65;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 88;
					break;
				default:
					mask = 103;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			// The character just after a segment gives the length of the next segment.
			if (position < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			segmentLength = 5;
			position = -1;
			key = 88;
			lastPart = true;
		}
		keys = decoded;
		// Assigned after keys, so both tables are ready before any instance is built.
		LEVELS = new double[] {
			1.0,
			0.5,
			0.1,
			0.05,
			0.01,
			0.005,
			0.001
		};
	}

	/**
	 * A null image gives null; clamping on both axes stops edge texels from wrapping around the
	 * mesh.
	 */
	private static TextureCache toTexture(BufferedImage image) {
		if (image == null) {
			return null;
		}
		var texture = ImageUtil.createTexture(image);
		texture.setBoundaryModeS(Texture.CLAMP);
		texture.setBoundaryModeT(Texture.CLAMP);
		texture.setMagFilter(Texture.NICEST);
		return new TextureCache(texture);
	}
	
	/**
	 * Current layer, compared by reference in updateAppearance; null means no mesh is built.
	 */
	private Layer structure = null;
	/**
	 * Layer mode, compared with entries of keys to choose the texture slot and which path
	 * loadStructure takes.
	 */
	private String kind = "";
	private boolean inverted = false;
	/**
	 * When set, takes precedence over the layer's image in getPrimaryImage; loadStructure resets
	 * both overrides to null.
	 */
	private ImageHandle primaryOverride;
	private ImageHandle secondaryOverride;
	/**
	 * Cached textures; updateAppearance rebuilds them only when their inputs change and shows one
	 * of them.
	 */
	private TextureCache primaryTexture = null;
	private TextureCache secondaryTexture = null;
	/**
	 * Child 0 is an empty placeholder and child 1 holds the mesh once loadStructure builds it.
	 */
	private Switch switchNode = null;
	private ShaderAppearance shaderAppearance = null;
	/**
	 * Shared by the mesh, so setTexture changes what is drawn without rebuilding the shape.
	 */
	private Appearance appearance = null;
	private boolean smoothed = false;
	private boolean showTexture = true;
	private boolean useSecondary = false;
	/**
	 * Becomes false at the end of the constructor and true only when loadStructure finishes a mode
	 * it handles.
	 */
	private boolean ready = true;
	
	/**
	 * Объект загружен и готов к использованию.
	 */
	public boolean isActive() {
		return ready;
	}
	
	/** Same as {@link #isActive()}: the object is loaded and ready to use. */
	public boolean isReady() {
		return ready;
	}
	
	public Scales() {
		super();
		this.appearance = null;
		this.smoothed = false;
		this.showTexture = true;
		this.useSecondary = false;
		this.ready = true;
		// ALLOW_SWITCH_WRITE lets setWhichChild run on a live graph, and ALLOW_CHILDREN_WRITE lets
		// setChild replace the mesh.
		this.switchNode = new Switch();
		this.switchNode.setCapability(Switch.ALLOW_SWITCH_WRITE);
		this.switchNode.setCapability(Switch.ALLOW_CHILDREN_WRITE);
		// Two placeholders make indices 0 and 1 valid for the later setChild and setWhichChild
		// calls.
		addEmptyChildren(this.switchNode, 2);
		BranchGroup rootGroup = new BranchGroup();
		rootGroup.setPickable(true);
		rootGroup.setCapability(BranchGroup.ALLOW_DETACH);
		rootGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		rootGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		rootGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		rootGroup.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
		rootGroup.setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);
		rootGroup.setUserData(keys[1]);
		rootGroup.addChild(this.switchNode);
		addChild(rootGroup);
		{
			// The shader appearance is created without a canvas, then three parameters are set on
			// it by name.
			ShaderFactory shaderFactory = ShaderFactory.forName(keys[8]);
			this.shaderAppearance = shaderFactory.createAppearance((Canvas3D) null);
			shaderFactory.setParameter(shaderAppearance, keys[13], DEFAULT_CUTOFF);
			shaderFactory.setParameter(shaderAppearance, keys[2], 0.05f);
			shaderFactory.setParameter(shaderAppearance, keys[5], (float) -60);
			// Read and write capabilities let the texture and attributes change after the graph is
			// live.
			this.appearance = new Appearance();
			this.appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
			this.appearance.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
			this.appearance.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
			this.appearance.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_WRITE);
			this.appearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
			this.appearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);
			this.appearance.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);
			this.appearance.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_WRITE);
			this.appearance.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_READ);
			this.appearance.setCapability(Appearance.ALLOW_POINT_ATTRIBUTES_WRITE);
			this.appearance.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
			this.appearance.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_WRITE);
			this.appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_READ);
			this.appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
			this.appearance.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_READ);
			this.appearance.setCapability(Appearance.ALLOW_TEXTURE_ATTRIBUTES_WRITE);
			this.appearance.setCapability(Appearance.ALLOW_TEXTURE_READ);
			this.appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
			PolygonAttributes polygonAttributes = new PolygonAttributes();
			polygonAttributes.setPolygonMode(PolygonAttributes.POLYGON_FILL);
			// With culling off and back-face normals flipped, both sides of the surface are drawn
			// and lit.
			polygonAttributes.setCullFace(PolygonAttributes.CULL_NONE);
			polygonAttributes.setBackFaceNormalFlip(true);
			this.appearance.setPolygonAttributes(polygonAttributes);
			TextureAttributes textureAttributes = new TextureAttributes();
			textureAttributes.setPerspectiveCorrectionMode(TextureAttributes.NICEST);
			this.appearance.setTextureAttributes(textureAttributes);
		}
		// Resets state and shows the empty child 1 until a layer is loaded.
		this.structure = null;
		this.kind = "";
		this.inverted = false;
		this.smoothed = false;
		this.showTexture = true;
		this.useSecondary = false;
		this.ready = false;
		this.primaryTexture = null;
		this.secondaryTexture = null;
		this.switchNode.setWhichChild(1);
		// With no current settings, a zeroed three-int array is installed as the shared ints that
		// other methods read.
		if (Settings4.getCurrent() == null) {
			JointFrameBuilder.setSharedInts(new int[3]);
		}
	}
	
    /**
     * Either rebuilds everything through loadStructure or, when layer, mode and inversion are
     * unchanged, rebuilds only the textures affected by the new flags and reapplies the visible
     * one.
     */
    public void updateAppearance(Layer layer, String layerMode, boolean showTexture, boolean smoothed, boolean useSecondary, boolean inverted, boolean densitiesModified) {
		int[] sharedInts = JointFrameBuilder.getSharedInts();
		boolean needToReload = this.structure != layer || !this.kind.equals(layerMode) || this.inverted != inverted;
		if (needToReload) {
			loadStructure(layer, layerMode, showTexture, smoothed, useSecondary, inverted);
			// After a reload the fields already equal the arguments, so past this point only
			// densitiesModified can still trigger texture work.
			if (sharedInts != null) {
				return;
			}
		}
		// The change flags must be computed before the fields are overwritten below.
		boolean textureVisibilityChanged = this.showTexture != showTexture;
		boolean needToUpdateTexture = this.smoothed != smoothed;
		boolean secondaryTextureVisibilityChanged = this.useSecondary != useSecondary;
		this.showTexture = showTexture;
		this.smoothed = smoothed;
		this.useSecondary = useSecondary;
		boolean texturesChanged = false;
		if (this.structure != null) {
			if (needToUpdateTexture) {
				if (this.kind.equals(keys[4]) || this.kind.equals(keys[11])) {
					// Mode keys[11] uses slot 1 and mode keys[4] uses slot 2.
					int slot = layerMode.equals(keys[11]) ? 1 : 2;
					// The primary texture depends on smoothing, so it is rebuilt only when that
					// flag changed.
					this.primaryTexture = buildTexture(getPrimaryImage(slot), this.smoothed, true, needToUpdateTexture);
					texturesChanged = true;
				}
			}
			if (secondaryTextureVisibilityChanged || densitiesModified) {
				if (this.kind.equals(keys[4]) || this.kind.equals(keys[11])) {
					int slot = layerMode.equals(keys[11]) ? 1 : 2;
					SurfaceInfo surfaceInfo = this.structure.getSurfaceInfo(slot);
					// The density texture is rebuilt when the secondary toggle or the densities
					// changed.
					this.secondaryTexture = buildDensityTexture(this.structure.getDensityFrame(slot), surfaceInfo.width, slot,
							DEFAULT_CUTOFF, 0);
					texturesChanged = true;
				}
			}
		}
		if (textureVisibilityChanged || needToUpdateTexture || secondaryTextureVisibilityChanged || texturesChanged) {
			// Shows the secondary or primary cache; the texture is cleared when showTexture is off
			// or the chosen cache is null.
			TextureCache needMustBeVisible = this.useSecondary ? this.secondaryTexture : this.primaryTexture;
			Texture newTexture = (this.showTexture && needMustBeVisible != null) ? needMustBeVisible.getTexture() : null;
			this.appearance.setTexture(newTexture);
		}
    }
    
	/**
	 * Rebuilds without comparing to the current state, unlike updateAppearance.
	 */
	public void updateGroup(Layer layer, String layerMode, boolean showTexture, boolean smoothed, boolean useSecondary, boolean inverted) {
		loadStructure(layer, layerMode, showTexture, smoothed, useSecondary, inverted);
	}

	/**
	 * Returns null for a missing or invalid handle or a null image; filterColor filters, otherwise
	 * runSwitch makes a copy, and smoothing then applies a histogram lookup.
	 */
	private static TextureCache buildTexture(ImageHandle handle, boolean smoothTexture, boolean filterColor, boolean runSwitch) {
		if (handle == null || !handle.isValid()) {
			return null;
		}
		BufferedImage image = handle.getImage();
		if (image == null) {
			return null;
		}
		BufferedImage i = image;
		if (filterColor) {
			i = ImageUtil.filterImage(image, 5, runSwitch);
		} else if (runSwitch) {
			i = ImageUtil.copyImage(image);
		}
		if (smoothTexture) {
			int[] colours = Histogram.colorHistogram(i);
			// Zeroing the first bin keeps it out of the lookup.
			colours[0] = 0;
			ImageUtil.applyLookup(i, Histogram.buildLookup(colours,
					0.05, 50));
		}
		return toTexture(i);
	}
	
	/**
	 * Returns null without a valid primary image; with an invalid secondary image and no
	 * smoothing, the unfiltered primary image is wrapped as is.
	 */
	private TextureCache buildDensityTexture(
			Frame2 densityPlane,
			double extent,
			int slot,
			float x, float y) {
		int[] sharedInts = JointFrameBuilder.getSharedInts();
		ImageHandle primary = getPrimaryImage(slot);
		if (primary == null || !primary.isValid()) {
			return null;
		}
		BufferedImage image = primary.getImage();
		ImageHandle secondary = getSecondaryImage(slot);
		if (!secondary.isValid() && !smoothed) {
			return new TextureCache(image);
		}
		BufferedImage secondaryImage = secondary.getImage();
		// World width per secondary pixel: an extent of 2.0 over 400 pixels gives 0.005.
		double scale = extent / secondaryImage.getWidth();
		// Full alpha, so painted pixels are opaque.
		int a2 = 255;
		boolean BECAUSE_FOR_DENSITY_IMAGE_ALWAYS_NEED_FILTER = FLAG_ENABLED;
		if (image == null) {
			return null;
		}
		BufferedImage i;
		// The flag is always set, so this branch filters and the copy branch is not taken.
		if (BECAUSE_FOR_DENSITY_IMAGE_ALWAYS_NEED_FILTER) {
			i = ImageUtil.filterImage(image, 1, true);
		} else {
			i = ImageUtil.copyImage(image);
		}
		if (i == null) {
			return null;
		}
		if (smoothed) {
			int[] colours = Histogram.colorHistogram(i);
			ImageUtil.applyLookup(i, Histogram.buildLookup(colours,
					0.05, 50));
		}
		if (secondaryImage != null) {
			// Наложение изобар на текстуру.
			int secondaryWidth = secondaryImage.getWidth();
			int secondaryHeight = secondaryImage.getHeight();
			int w = i.getWidth();
			int h = i.getHeight();
			for (int x1 = 0; x1 < secondaryWidth; x1++) {
				// Maps secondary pixels onto texture pixels; with 400 secondary and 100 texture
				// columns, column 399 rounds to 100 and is clamped to 99.
				int x2 = Math.min(Math.round((float) x1 * w / secondaryWidth), w - 1);
				for (int y1 = 0; y1 < secondaryHeight; y1++) {
					int y2 = Math.min(Math.round((float) y1 * h / secondaryHeight), h - 1);
					MutablePoint3d deviation = ShapeFilter.pointAt(secondaryImage, densityPlane, scale, x1, y1);
					if (deviation == null && sharedInts != null) {
						continue;
					}
					double neutralLevel = structure.getLevel(deviation, slot);
					// An infinite level means no value at this point, and the pixel is left as is.
					if (neutralLevel == Double.POSITIVE_INFINITY) {
						continue;
					}
					Color color = ColumnControlOwner.colorScale.colorFor(neutralLevel);
					// Paints only levels outside the band from -y to y; with y = 0, as every
					// caller passes, any nonzero level is painted and zero is left alone.
					if (neutralLevel > y) {
						i.setRGB(x2, y2,
								(a2 << 24) | (color.getRed() << 16) |
								(color.getGreen() << 8) | color.getBlue()
							);
					}
					if (neutralLevel < -y) {
						i.setRGB(x2, y2,
								(a2 << 24) | (color.getRed() << 16) |
								(color.getGreen() << 8) | color.getBlue()
							);
					}
				}
			}
		}
		return toTexture(i);
	}
	
	/**
	 * Replaces the child at position with a fresh empty group; a null switch or an out-of-range
	 * position is ignored.
	 */
	private void setEmptyChild(Switch switchNode, int position) {
		if (switchNode == null) {
			return;
		}
		if (position >= switchNode.numChildren()) {
			return;
		}
		BranchGroup branchGroup = new BranchGroup();
		branchGroup.setPickable(false);
		branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		branchGroup.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
		branchGroup.setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);
		switchNode.setChild(branchGroup, position);
	}
	
	/**
	 * Appends quantity empty, non-pickable groups that can later be replaced.
	 */
	private void addEmptyChildren(Switch switchNode, int quantity) {
		if (switchNode == null) {
			return;
		}
		for (int p = 0; p < quantity; p++) {
			BranchGroup branchGroup = new BranchGroup();
			branchGroup.setPickable(false);
			branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
			branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
			branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
			branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
			branchGroup.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
			branchGroup.setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);
			switchNode.addChild(branchGroup);
		}
	}
	
	/**
	 * Stores all arguments, clears the primary texture and both overrides, then builds the mesh
	 * for the modes it handles.
	 */
	private void loadStructure(Layer layer, String layerMode, boolean showTexture, boolean smoothed, boolean useSecondary, boolean inverted) {
		this.structure = layer;
		this.kind = layerMode;
		this.inverted = inverted;
		this.smoothed = smoothed;
		this.showTexture = showTexture;
		int[] sharedInts = JointFrameBuilder.getSharedInts();
		this.useSecondary = useSecondary;
		this.ready = false;
		this.primaryTexture = null;
		this.secondaryOverride = null;
		this.primaryOverride = null;
		// No layer: the old mesh is dropped and ready stays false.
		if (this.structure == null) {
			setEmptyChild(this.switchNode, 1);
			return;
		}
		// These two modes need no mesh; the placeholder child 0 is shown and the object counts as
		// ready.
		if (kind.equals(keys[6]) || kind.equals(keys[0])) {
			this.ready = true;
			this.switchNode.setWhichChild(0);
			return;
		}
		// Any mode other than the two surface modes returns here with ready still false.
		if (!kind.equals(keys[4]) && !kind.equals(keys[11])) {
			return;
		}
		int slot = layerMode.equals(keys[11]) ? 1 : 2;
		SurfaceInfo surfaceInfo = this.structure.getSurfaceInfo(slot);
		if (surfaceInfo != null) {
			this.primaryTexture = buildTexture(getPrimaryImage(slot),
					this.smoothed, true, true);
			this.secondaryTexture = buildDensityTexture(
					this.structure.getDensityFrame(slot), surfaceInfo.width, slot, DEFAULT_CUTOFF, 0);
			if (this.showTexture) {
				TextureCache cache = this.useSecondary ? secondaryTexture : primaryTexture;
				if (cache != null) {
					Texture texture = cache.getTexture();
					this.appearance.setTexture(texture);
					if (sharedInts == null) {
						this.appearance.setTexture(null);
					}
				} else {
					this.appearance.setTexture(null);
				}
			}
		} else {
			return;
		}
		// The mesh is shifted so that the frame origin lands at zero, scaled by UNIT_SCALE.
		Frame2 vectorFrame = JointFrameBuilder.frameFor(this.structure, kind, this.inverted);
		Vector3Double maxCoords = vectorFrame != null ? new Vector3Double(vectorFrame.getOrigin()) : null;
		if (maxCoords == null) {
			return;
		}
		Transform3D translation = new Transform3D();
		List<MutablePoint3f> offset = new ArrayList<>();
		translation.set(new Vector3Double(-UNIT_SCALE*maxCoords.x, -UNIT_SCALE*maxCoords.y, -UNIT_SCALE*maxCoords.z));
		Iterator<MutablePoint3d> iterator = surfaceInfo.points.iterator();
		boolean skipCheck = sharedInts == null;
		// Each surface point is copied, translated and stored as a float point, leaving the
		// layer's points unchanged.
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			MutablePoint3d anchor = iterator.next();
			MutablePoint3d g2 = new MutablePoint3d(anchor);
			translation.transform(g2);
			offset.add(new MutablePoint3f(g2));
		}
		BranchGroup branchGroup = new BranchGroup();
		branchGroup.setPickable(true);
		branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		branchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		branchGroup.setCapability(BranchGroup.ALLOW_BOUNDS_READ);
		branchGroup.setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);
		// The shared appearance is passed in, so later setTexture calls reach this shape.
		Shape3D shape = MeshBuilder.buildShape(offset, surfaceInfo.indices, this.appearance, false);
		branchGroup.addChild(shape);
		// Replacing child 1 needs the ALLOW_CHILDREN_WRITE capability set in the constructor.
		this.switchNode.setChild(branchGroup, 1);
		this.switchNode.setWhichChild(1);
		this.ready = true;
		// Without shared ints the switch shows child 0 instead of the new mesh.
		if (sharedInts == null) {
			this.ready = true;
			this.switchNode.setWhichChild(0);
		}
	}

	/**
	 * An override wins over the layer's image; with no layer the result is null.
	 */
	private ImageHandle getPrimaryImage(int index2) {
		if (this.structure == null) {
			return null;
		}
		return this.primaryOverride != null ? this.primaryOverride : this.structure.getPrimaryImage(index2);
	}

	private ImageHandle getSecondaryImage(int index2) {
		if (this.structure == null) {
			return null;
		}
		return this.secondaryOverride != null ? this.secondaryOverride : this.structure.getSecondaryImage(index2);
	}
	
	public SurfaceModel getSurface() {
		return structure != null ? structure.getSurface() : null;
	}
	
	/**
	 * Projects the frame's local origin and the local point width along x, then returns the
	 * distance between them; with no frame the result is 0.
	 */
	public double measureDistance(@TypeUseAnnotation GameHost trackSurface, double width) {
		Frame2 f = JointFrameBuilder.frameFor(this.structure, this.kind, this.inverted);
		if (f == null) {
			return 0.0;
		}
		SpacePoint mt = (SpacePoint) trackSurface.project(f.localPoint(0.0F, 0.0F, 0.0F));
		SpacePoint mst = (SpacePoint) trackSurface.project((Tuple3Distance) f.localOffset(width, 0.0, 0.0));
		return Geometry2.distanceBetween(mt, mst);
	}
	
	/**
	 * The result always holds keys[7] as false and gains keys[3] and keys[15] only when the search
	 * reaches the end.
	 */
	public PropertyStore pickAt(@TypeUseAnnotation GameHost trackSurface, int x, int y) {
		int[] sharedInts = JointFrameBuilder.getSharedInts();
		PropertyStore dictionary = new PropertyStore();
		dictionary.put(keys[7], false);
		if (kind.equals(keys[9]) || kind.equals(keys[12])) {
			return dictionary;
		}
		Layer surface = this.structure;
		if (surface == null) {
			return dictionary;
		}
		// Mode keys[14] uses slot 1, keys[10] uses slot 2, and any other mode returns early.
		int slot = kind.equals(keys[14]) ? 1 : kind.equals(keys[10]) ? 2 : -1;
		if (slot == -1) {
			return dictionary;
		}
		SurfaceInfo surfaceInfo = surface.getSurfaceInfo(slot);
		ImageHandle resource = getSecondaryImage(slot);
		if (resource == null || !resource.isValid()) {
			return dictionary;
		}
		BufferedImage secondaryImage = resource.getImage();
		if (secondaryImage == null) {
			return dictionary;
		}
		Frame2 f = JointFrameBuilder.frameFor(this.structure, this.kind, this.inverted);
		if (f == null) {
			return dictionary;
		}
		// World width per secondary pixel, the same scale that buildDensityTexture uses.
		double a = surfaceInfo.width/secondaryImage.getWidth();
		MutablePoint3d mt5 = trackSurface.pickPoint(x, y);
		MutablePoint3d mt5n = Geometry2.projectToPlane(mt5, f.getPoint(), f.getNormal(), false);
		MutablePoint3d mt5nn = f.toLocal(mt5n.x, mt5n.y, mt5n.z);
		// Shifts local x from the centre to the left edge and flips y so the top edge is 0; width
		// 2, height 1 and local (0.3, 0.2) give (1.3, 0.3), which is pixel (260, 60) at a = 0.005.
		double rim1 = mt5nn.x + 0.5*surfaceInfo.width;
		double rim2 = 0.5*surfaceInfo.height - mt5nn.y;
		int r = 2;
		ArrayList<MutablePoint3d> iArraysList = new ArrayList<>();
		// Точки изображения в окрестности выбранного пиксела.
		for (int y1 = -r; y1 <= r; y1++) {
			for (int x1 = -r; x1 <= r; x1++) {
				int y2 = (int) Math.round(rim2/a) + y1;
				MutablePoint3d mt = ShapeFilter.pointAt(secondaryImage, f, a, (int) Math.round(rim1/a) + x1, y2);
				if (mt != null) {
					iArraysList.add(mt);
				}
			}
		}
		Vector3Double pickStart = new Vector3Double();
		MutablePoint3d pickEnd = new MutablePoint3d();
		// Only the ray end is used below.
		trackSurface.pickRay(pickStart, pickEnd, new Vector3Double(), null);
		boolean transversed;
		// With no candidates, a null point and false are stored.
		if (iArraysList.size() == 0 && sharedInts != null) {
			MutablePoint3d uniquePoint = null;
			transversed = uniquePoint != null;
			dictionary.put(keys[3], uniquePoint);
			dictionary.put(keys[15], transversed);
			return dictionary;
		}
		// Searches the candidates against the surface, using the ray end and the picked point.
		MutablePoint3d uniquePoint = IntersectionFinder.find(iArraysList,
				structure.getSurface(), new MutablePoint3d(pickEnd),
				mt5,
				null);
		transversed = uniquePoint != null;
		dictionary.put(keys[3], uniquePoint);
		dictionary.put(keys[15], transversed);
		return dictionary;
	}
	
}
