/*
 * Base for shader-driven scene shapes that fade in. Each instance builds a shader appearance from
 * a ShaderFactory, owns a TransformGroup for its scene node, and holds an opacity shader property
 * that starts at zero. A subclass calls startFade after binding a texture; with animation on, this
 * records a start time and registers the shape with its Surface, and update then maps elapsed time
 * to opacity and returns true once the fade is complete. Shapes are ordered by a mutable sort key
 * but are equal only by identity.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple2i;

public abstract class AbstractAnimatedShape implements Comparable<AbstractAnimatedShape> {
    @TypeUseAnnotation
    protected VisibilityState state = VisibilityState.HIDDEN;
    /**
     * Fade length in milliseconds. For example, 400 ms elapsed in update gives opacity 0.5.
     */
    protected static final float FADE_MS = 800;
    public final TransformGroup transformGroup;
    protected boolean fading = false;
    protected final ShaderAppearance appearance;
    protected ShaderFactory appearanceHelper;
    protected boolean disposed;
    protected final FloatProperty opacity;
    protected final Surface context;
    /**
     * Stays -1 until the first fade. startFade sets it to the wall-clock start, or to 0 when
     * animation is off.
     */
    protected long fadeStartTime = -1;
    /**
     * update advances opacity only while both this and fading are set, so clearing it freezes a
     * fade in progress.
     */
    protected boolean animating = false;
    protected double sortKey;
    private static final String[] STRINGS;

    static {
        // Decodes the XOR-masked string table
        String[] decoded = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 29;
        int position = 0;
        int[] mask = {116, 14, 121, 107, 49, 56, 51};
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (97 ^ mask[index % 7]));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= dataLength) {
                break;
            }
            chunkLength = data.charAt(position);
            position++;
        }
        STRINGS = decoded;
    }

    /**
     * compareTo reads the key live, so changing it while the shape sits in a sorted collection
     * leaves that collection out of order.
     */
    public final void setSortKey(double sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Double.compare places NaN above every other key and -0.0 below 0.0. A result of 0 does not
     * imply equals, because distinct shapes can share a key.
     */
    @Override
    public final int compareTo(AbstractAnimatedShape o) {
        return Double.compare(sortKey, o.sortKey);
    }

    /**
     * Identity equality, paired with Object's hashCode below, so hash-based collections treat
     * every instance as distinct.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * The opacity property is created on the freshly built appearance and zeroed, so the shape
     * stays invisible until startFade runs.
     */
    protected AbstractAnimatedShape(String shader, Surface context) {
        this.context = context;
        this.appearanceHelper = ShaderFactory.create(shader);
        this.appearance = appearanceHelper.createAppearance(context.shaderKey);
        this.transformGroup = new TransformGroup();
        this.opacity = appearanceHelper.createProperty(appearance, STRINGS[1], Float.class);
        opacity.setValue(0F);
    }

    /**
     * With animation off, the shape jumps straight to full opacity and is never registered for
     * updates.
     */
    protected void startFade() {
        if (Surface.animated) {
            fadeStartTime = System.currentTimeMillis();
            fading = true;
            opacity.setValue(0F);
            context.register(this);
        } else {
            fadeStartTime = 0;
            opacity.setValue(1F);
        }
    }

    /**
     * Example: begin 200 ms after fadeStartTime gives 0.25. The clamp keeps a clock reading before
     * the start at 0. Returns true when no fade is running, so a caller sees a non-fading shape as
     * already finished.
     */
    boolean update(long begin) {
        if (fading && animating) {
            float completed = (begin - fadeStartTime) / FADE_MS;
            float brightness = CollectionUtil.clamp(completed, 0, 1);
            opacity.setValue(brightness);
            if (brightness >= 1F) {
                fading = false;
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * A null texture is only logged. Attributes are set only while the texture is not live,
     * because Java 3D rejects such changes on live objects that lack matching capability bits.
     * Clamping to the edge keeps sampling from wrapping across borders.
     */
    protected void configureTexture(@TypeUseMarker Texture texture) {
        if (texture == null) {
            Log.LOG.debug(STRINGS[0]);
        } else if (!texture.isLive()) {
            texture.setBoundaryModeS(Texture.CLAMP_TO_EDGE);
            texture.setBoundaryModeT(Texture.CLAMP_TO_EDGE);
            texture.setMagFilter(Texture.LINEAR_SHARPEN_RGB);
            texture.setMinFilter(Texture.BASE_LEVEL_LINEAR);
        }
    }

    public abstract void setState(@TypeUseAnnotation VisibilityState visibility);

    public abstract void dispose();

    public abstract void setShaderValues(float opacity, float zOrder, float yaw, float pitch, float detail);

    /**
     * Deliberately empty, so subclasses that use none of these parameters need not override it.
     */
    public void setParams(Float offsetX, Float offsetY, Float glow,
                          Float alpha, Tuple2i anchor, Float strokeWidth, Float textureRadius) {
    }
}
