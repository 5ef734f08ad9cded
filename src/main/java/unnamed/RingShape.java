/*
 * Textured shape for one cell of a sphere divided into latitude rows and longitude columns. Its
 * triangle-strip mesh is shared through a static cache keyed by cell position and segment count.
 * The create factory picks the segment count, reuses or builds the mesh, and constructs the shape
 * with zeroed shader properties and a quarter-turn Y rotation scaled by the given factor.
 * Visibility changes drive texture binding: SHOWN fetches the cell image lazily from the owner
 * through the resource cache, binds it at once or waits on its future, and then starts the
 * inherited fade. Other methods push shader parameters, mask textures and flags into the
 * appearance.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.Vector3Float;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import app.image.Holder;
import app.image.ImageTexture;
import app.image.LoadRequest;
import app.image.ResourceCache;
import app.image.Validator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TriangleStripArray;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point2i;
import org.jogamp.vecmath.TexCoord2f;
import org.jogamp.vecmath.Tuple2i;

public class RingShape extends AbstractAnimatedShape implements Validator<Texture> {
    private static final TextureCache defaultTexture = TextureCache.EMPTY;

    private static final TransparencyMode defaultTextureSpec = TransparencyMode.TRANSP;
    private static final double TWO_PI = 2 * Math.PI;
    private static final int ARC_SEGMENTS = 50;
    private static final int MIN_SEGMENTS = 3;
    private static final boolean ENABLED_FLAG = true;
    private static final boolean DISABLED_FLAG = false;

    protected final FloatProperty strokeWidth;
    protected final FloatProperty offsetX;
    protected final FloatProperty offsetY;
    protected final FloatProperty anchor;
    protected final FloatProperty alpha;
    protected final FloatProperty glow;
    static final int MODE_0 = 0;
    static final int MODE_1 = 1;
    static final int MODE_2 = 2;
    static final int MODE_3 = 3;
    static final int MODE_4 = 4;
    static final int MODE_5 = 5;

    /**
     * row and column are the cell position passed as the size argument when the owner's image is
     * requested.
     */
    private int row;
    private int column;
    @TypeUseAnnotation
    private final Container2 owner;
    /**
     * Static and shared by every RingShape. create reads it and buildGeometry fills it.
     */
    private final static HashMap<GeometryKey, Geometry> geometryCache = new HashMap<>();
    private ImageTexture textItem;
    private final float scale;
    private final Shape3D shape;
    private DisplayMode2 layout;
    private static final String[] STRINGS;

    static {
        // Decodes the XOR-masked string table from its two parts
        String[] decoded = new String[18];
        int count = 0;
        String[] parts = {"", ""};
        int[] partKeys = {94, 59};
        int[] mask = {125, 10, 77, 49, 48, 34, 26};
        for (int part = 0; part < parts.length; part++) {
            String data = parts[part];
            int dataLength = data.length();
            int chunkLength = 16;
            int position = 0;
            if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
                char[] chars = data.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    chars[index] = (char) (chars[index] ^ (partKeys[part] ^ mask[index % 7]));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= dataLength) {
                    break;
                }
                chunkLength = data.charAt(position);
                position++;
            }
        }
        STRINGS = decoded;
    }

    private RingShape(Session manager, int row, int column, Geometry geometry, boolean mirrored,
                      float scale, DisplayMode2 layout, @TypeUseAnnotation Container2 owner) {
        // The properties below must be created on the appearance the superclass builds, so they
        // come after this call.
        super(STRINGS[11], manager);
        this.scale = scale;
        this.layout = layout;

        this.strokeWidth = appearanceHelper.createProperty(appearance, STRINGS[13], Float.class);
        this.offsetX = appearanceHelper.createProperty(appearance, STRINGS[12], Float.class);
        this.offsetY = appearanceHelper.createProperty(appearance, STRINGS[3], Float.class);
        this.anchor = appearanceHelper.createProperty(appearance, STRINGS[10], Point2i.class);
        this.alpha = appearanceHelper.createProperty(appearance, STRINGS[7], Float.class);
        this.glow = appearanceHelper.createProperty(appearance, STRINGS[15], Float.class);

        strokeWidth.setValue(0F);
        offsetX.setValue(0F);
        offsetY.setValue(0F);
        anchor.setValue(new Point2i(0, 0));
        alpha.setValue(0F);
        glow.setValue(0F);

        this.owner = Objects.requireNonNull(owner);
        this.shape = new Shape3D(geometry);
        shape.setAppearance(appearance);
        transformGroup.addChild(shape);
        this.row = row;
        this.column = column;
        Transform3D transform = new Transform3D();
        // Java 3D's setScale keeps the rotation set here, so the transform both turns the mesh a
        // quarter-turn about Y and scales it uniformly.
        transform.rotY(Math.PI / 2);
        transform.setScale(scale);
        transformGroup.setTransform(transform);
    }

    /**
     * The image is requested once and cached in textItem, which also registers this shape as an
     * observer. When the owner's settings are locked, DEFAULT_MIPMAP replaces the configured
     * layout.
     */
    public ImageTexture getTexture() {
        if (textItem == null && owner != null) {
            DisplayMode2 displayMode2 = owner.getSettings().isLocked() ? DisplayMode2.DEFAULT_MIPMAP : layout;
            AnnotatedValue image = owner.getImage(displayMode2.withSize(column, row));
            this.textItem = ResourceCache.defaultManager.getTextureByKey(LoadRequest.of(image))
                    .addObserver(this);
        }
        return textItem;
    }

    @Override
    public void setParams(Float offsetX, Float offsetY, Float glow,
                          Float alpha, Tuple2i anchor, Float strokeWidth, Float textureRadius) {
        // The base call is a no-op and is kept so any behaviour added to it still runs.
        // textureRadius is written straight through the helper rather than through a held
        // property.
        super.setParams(offsetX, offsetY, glow, alpha, anchor, strokeWidth, textureRadius);
        this.strokeWidth.set(strokeWidth);
        this.offsetX.set(offsetX);
        this.offsetY.set(offsetY);
        this.anchor.set(anchor);
        this.alpha.set(alpha);
        this.glow.set(glow);

        appearanceHelper.setProperty(appearance, STRINGS[1], textureRadius);
    }

    /**
     * Slots 0 and 1 take display textures and slots 3 to 5 take masks. Slot 2 is left to
     * setTexture and dispose. depth is never null because lookupDisplay falls back to the default.
     * offsetX is overwritten with 1 or 0, so a later setParams call replaces this value.
     */
    public void updateTextures(Map<TextKind, @TypeUseAnnotation CacheListener<TextureCache>> masks,
                               Map<TextKind, ImageTexture> displays) {
        ImageTexture depth = lookupDisplay(displays, TextKind.TEXT_DEPTH);
        appearanceHelper.setTextureSlot(appearance, 0, lookupDisplay(displays, TextKind.TEXT_COLOR));
        appearanceHelper.setTextureSlot(appearance, 1, depth);
        appearanceHelper.setTextureSlot(appearance, 3, lookupMaskTexture(masks, TextKind.TEXT_MASK_Z));
        appearanceHelper.setTextureSlot(appearance, 4, lookupMaskTexture(masks, TextKind.TEXT_PATCH_COLOR_Z));
        appearanceHelper.setTextureSlot(appearance, 5, lookupMaskTexture(masks, TextKind.TEXT_PATCH_DEPTH_Z));
        this.offsetX.set(depth.isLoaded() ? 1F : 0F);
    }

    /**
     * A missing or unloaded entry both map to the default texture, so callers never receive null.
     */
    private ImageTexture lookupDisplay(Map<TextKind, ImageTexture> m,
                                       TextKind key) {
        final ImageTexture texture = m.get(key);
        return texture == null || !texture.isLoaded() ?
                ImageTexture.getDefault() :
                texture;
    }

    /**
     * Any result that is not a TextureCache, including a missing listener or an absent value,
     * falls back to the transparent default.
     */
    private TextureCache lookupMaskTexture(
            Map<TextKind, CacheListener<TextureCache>> m,
            TextKind key) {
        CacheListener<TextureCache> listener = m.get(key);
        Object textureWorking = listener == null ? null : listener.getIfPresent();
        return textureWorking instanceof TextureCache ?
                (TextureCache) textureWorking :
                defaultTextureSpec.texture;
    }

    @Override
    public void setState(@TypeUseAnnotation VisibilityState visibility) {
        // Calls are ignored after dispose or when the state does not change, so repeating SHOWN
        // does not restart the fade.
        Objects.requireNonNull(visibility);
        if (appearance == null || disposed)
            return;
        if (visibility == state)
            return;
        state = visibility;
        switch (visibility) {
            case HIDDEN:
                setTexture((ImageTexture) null);
                break;
            case DEBUG:
                setTexture(Session.DEBUG_TEXTURE);
                break;
            case SHOWN:
                // animating is cleared first so a running fade stops until setTexture sets it
                // again. If the image is still loading, onTextureLoaded rechecks the state, so
                // hiding the shape before loading finishes is not undone.
                this.animating = false;
                ImageTexture textItem = getTexture();
                if (textItem.isLoaded()) {
                    setTexture(textItem);
                } else {
                    textItem.getFuture()
                            .thenAccept(this::onTextureLoaded);
                }
        }
    }

    /**
     * Marks the shape disposed so later setState and setTexture calls return early. It then
     * releases the appearance, stops observing the image and puts the default texture back in slot
     * 2.
     */
    @Override
    public synchronized void dispose() {
        this.disposed = true;
        appearanceHelper.release(appearance);
        if (textItem != null)
            textItem.removeObserver(this);
        appearanceHelper.setTextureSlot(appearance, 2, defaultTexture);
    }

    public static RingShape create(Session session, int index, int jigIndex, int jigLength, float r,
                                   DisplayMode2 layout, @TypeUseAnnotation Container2 owner) {
        // Example: jigLength 4 gives 50 / 4 = 12 in integer arithmetic, so 12 segments. The
        // minimum of 3 applies only once jigLength exceeds 16. The row passed to the constructor
        // is jigIndex and the column is mirrored, so index 0 becomes column 2 * jigLength - 1.
        int i = Math.max(MIN_SEGMENTS, (int) Math.ceil(ARC_SEGMENTS / jigLength));
        GeometryKey key = new GeometryKey(index, jigIndex, jigLength, i);
        Geometry geometry;
        if (geometryCache.containsKey(key))
            geometry = geometryCache.get(key);
        else
            geometry = buildGeometry(key);
        return new RingShape(session, jigIndex, 2 * jigLength - 1 - index, geometry, index >= jigLength, r, layout, owner);
    }

    /**
     * The mesh has one strip for each ring step and (segments + 1) * 2 vertices in each strip.
     * With 12 segments that is 12 strips of 26 vertices, 312 vertices in all. Texture set 0 holds
     * global sphere coordinates and set 1 holds cell-local coordinates in 0..1. texCoordMap sends
     * units 0 and 1 to set 0 and unit 2 to set 1.
     */
    private static Geometry buildGeometry(GeometryKey key) {
        final int primitiveSat = (key.segments + 1) * 2;
        final int primitiveIdData = key.segments;
        final byte primitiveIdValue = key.segments;
        int[] stripCounts = new int[primitiveIdValue];
        Arrays.fill(stripCounts, primitiveSat);
        int vertexCount = primitiveSat * primitiveIdData;
        int vertexFormat = GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2 |
                GeometryArray.COLOR_3 | GeometryArray.NORMALS;
        int texCoordinateSetCount = 2;

        int[] texCoordMap = new int[]{0, 0, 1};
        // Example: jigLength 4, index 3, jigIndex 1 gives uOffset 0.375, yStart 0.75 and yStep
        // 0.25. The cell therefore spans one eighth of the full turn in longitude and one quarter
        // of the latitude range.
        double uOffset = key.index / (2D * key.jigLength);
        double yStart = 1D - (double) key.jigIndex / (double) key.jigLength;
        double yStep = 1D / key.jigLength;
        MutablePoint3d vecPoint3d = new MutablePoint3d();
        Vector3Float vecVector3f = new Vector3Float();
        TexCoord2f vecTexcoord2f = new TexCoord2f();
        TexCoord2f vecTexcoord2f2 = new TexCoord2f();
        TriangleStripArray triangleStripArray = new TriangleStripArray(
                vertexCount, vertexFormat, texCoordinateSetCount, texCoordMap, stripCounts);
        double theta = yStart;
        // theta maps to latitude as rho = pi/2 - theta * pi, so theta 1 is the bottom pole and
        // theta 0 the top.
        double rho = (1D / 2D) * Math.PI - (yStart - 0D * yStep) * Math.PI;
        double sin_rho = Math.sin(rho);
        double cos_rho = Math.cos(rho);
        int c = 0;
        Color3f[] colors = new Color3f[]{
                new Color3f(1, 0, 0.5f),
                new Color3f(0, 1, 0.5f),
                new Color3f(0, 0.5f, 1),
                new Color3f(0.5f, 1f, 0)
        };
        float[] firstU = new float[key.segments + 1];
        float[] lastU = new float[key.segments + 1];
        for (int r = 1; r <= key.segments; r++) {
            // values of the previous ring, used for the second vertex of each strip pair
            double prevTheta = theta;
            double prevSin = sin_rho;
            double prevCos = cos_rho;
            theta = yStart - (r * yStep / key.segments);
            rho = (1D / 2D) * Math.PI - (theta * Math.PI);
            sin_rho = Math.sin(rho);
            cos_rho = Math.cos(rho);
            for (int seg = 0; seg <= key.segments; seg++) {
                // Across seg 0..segments, u advances by half of yStep in total, which is one
                // column of width 1 / (2 * jigLength) around the circle.
                double _u = (uOffset + 0.5D * (double) seg * yStep / key.segments);
                double u = _u * TWO_PI, cos_u = Math.cos(u), sin_u = Math.sin(u);
                vecPoint3d.set(
                        sin_u * Math.abs(cos_rho),
                        sin_rho,
                        -cos_u * Math.abs(cos_rho)
                );
                // The point lies on the unit sphere, so its negation is a unit normal pointing
                // toward the centre.
                vecVector3f.set((float) -vecPoint3d.x, (float) -vecPoint3d.y, (float) -vecPoint3d.z);
                vecTexcoord2f.x = (float) _u;
                vecTexcoord2f.y = 1f - (float) theta;
                if (r == 1) {
                    firstU[seg] = vecTexcoord2f.x;
                }
                if (r == key.segments) {
                    lastU[seg] = vecTexcoord2f.x;
                }

                vecTexcoord2f2.x = (float) seg / key.segments;
                vecTexcoord2f2.y = (float) r / key.segments;

                // Each vertex index cycles through the four colors.
                Color3f color3f = colors[c % colors.length];
                try {
                    triangleStripArray.setNormal(c, vecVector3f);
                    triangleStripArray.setCoordinate(c, vecPoint3d);
                    triangleStripArray.setTextureCoordinate(0, c, vecTexcoord2f);
                    triangleStripArray.setTextureCoordinate(1, c, vecTexcoord2f2);
                    triangleStripArray.setColor(c, color3f);
                } catch (Exception e) {
                    Log.LOG.debug(Log.describe(e));
                }
                c++;
                // This second vertex of the pair reuses u but sits on the previous ring, which
                // zips the two rings into one strip.
                vecPoint3d.set(
                        sin_u * Math.abs(prevCos),
                        (prevSin),
                        -cos_u * Math.abs(prevCos)
                );
                vecVector3f.set((float) -vecPoint3d.x, (float) -vecPoint3d.y, (float) -vecPoint3d.z);
                vecTexcoord2f.y = 1f - (float) (prevTheta);
                vecTexcoord2f2.y = (r - 1f) / key.segments;

                color3f = colors[c % colors.length];
                try {
                    triangleStripArray.setNormal(c, vecVector3f);
                    triangleStripArray.setCoordinate(c, vecPoint3d);
                    triangleStripArray.setTextureCoordinate(0, c, vecTexcoord2f);
                    triangleStripArray.setTextureCoordinate(1, c, vecTexcoord2f2);
                    triangleStripArray.setColor(c, color3f);
                } catch (Exception e) {
                    Log.LOG.debug(
                            Log.describe(e));
                }
                c++;
            }
        }
        // The mesh is cached before it is returned, so later shapes with an equal key reuse this
        // instance.
        geometryCache.put(key, triangleStripArray);
        return triangleStripArray;
    }

    @Override
    public void setShaderValues(float opacity, float zOrder, float yaw, float pitch, float detail) {
        appearanceHelper.setProperty(appearance, STRINGS[9], opacity, DISABLED_FLAG);
        appearanceHelper.setProperty(appearance, STRINGS[17], zOrder, DISABLED_FLAG);
        appearanceHelper.setProperty(appearance, STRINGS[5], yaw, DISABLED_FLAG);
        appearanceHelper.setProperty(appearance, STRINGS[2], pitch, DISABLED_FLAG);
        appearanceHelper.setProperty(appearance, STRINGS[14], detail, DISABLED_FLAG);
    }

    /**
     * For an invalid holder, the method stops the animation, zeroes opacity and shows the default
     * image. For a valid one, animating is set before startFade so update will advance the new
     * fade.
     */
    public void setTexture(@TypeUseMarker ImageTexture texture) {
        if (appearance == null || disposed)
            return;
        if (!Holder.isValid(texture)) {
            this.animating = false;
            this.fadeStartTime = 0;
            opacity.setValue(0F);
            appearanceHelper.setTextureSlot(appearance, 2, ImageTexture.getDefault());
            return;
        }
        this.animating = true;
        configureTexture(texture.getValue());
        appearanceHelper.setTextureSlot(appearance, 2, texture);
        startFade();
    }

    @Override
    public boolean matches(Holder<? extends Texture> o) {
        return state != VisibilityState.HIDDEN &&
                transformGroup.isLive() &&
                o != null && o.equals(textItem);
    }

    /**
     * Only the three mask kinds map to shader values of 1 or 0. Any other kind is logged as an
     * error and sets nothing.
     */
    void setFlag(@TypeUseAnnotation TextKind flag, boolean enabled) {
        float val = enabled ? 1 : 0;
        switch (flag) {
            case TEXT_MASK_Z:
                appearanceHelper.setProperty(appearance, STRINGS[4], val, DISABLED_FLAG);
                break;
            case TEXT_PATCH_COLOR_Z:
                appearanceHelper.setProperty(appearance, STRINGS[16], val, DISABLED_FLAG);
                break;
            case TEXT_PATCH_DEPTH_Z:
                appearanceHelper.setProperty(appearance, STRINGS[0], val, DISABLED_FLAG);
                break;
            default:
                Log.LOG.error(STRINGS[8]);
        }
    }

    /**
     * A shader toggle of 1 or 0 that is separate from the fade-driven opacity.
     */
    public void setVisible(boolean visibility) {
        appearanceHelper.setProperty(appearance, STRINGS[6], visibility ? 1F : 0F, DISABLED_FLAG);
    }

    /**
     * The loaded texture argument is ignored. The image is re-read through getTexture and bound
     * only if the shape is still SHOWN.
     */
    private void onTextureLoaded(Texture texture) {
        if (state == VisibilityState.SHOWN)
            setTexture(getTexture());
    }
}
