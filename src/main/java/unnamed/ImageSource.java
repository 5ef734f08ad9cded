/*
 * Abstract base for an image source that ties an Attribute configuration to two lazily filled
 * caches: a Factory source made by the subclass's createSource and a CacheSource result loaded
 * from the configuration's document. The constructor calls open, which stores a fresh source.
 * Readers use getSource and getResult, which fill a cache on first use, while the raw getters and
 * the has* checks inspect the caches without loading anything. findBest and findLevel search for a
 * DisplayMode2 the subclass accepts through matches, first across color modes and toggles, then
 * across layouts. Static helpers build output paths and write a resized COLOR_Z image to disk.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import app.image.AlphaSource;
import app.image.Entries;
import app.image.Factory;
import app.image.FormatVersion;
import app.image.Holder;
import app.image.ImageHandle;
import app.image.Operation;
import app.image.ProxySource;
import app.image.Refreshable;
import app.image.ResourceManager;
import app.image.VirtualResult;

import geometry.Ray3d;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

public abstract class ImageSource implements Factory<DisplayMode2>, Refreshable<Object>, Accessor {


    /**
     * Marker for "no source"; hasSource compares by identity, so getSource replaces this instance
     * as if the field were null.
     */
    protected static final Factory<DisplayMode2> EMPTY_SOURCE = Factory.createDefault();

    /**
     * Layouts in the order findLevel walks them forward; index 0 is ORIG and the last is Z2.
     */
    protected static final ImageLayout[] scaleModes = new ImageLayout[]{ImageLayout.ORIG, ImageLayout.Z, ImageLayout.Z2};
    /**
     * Color modes in fallback order: findBest starts at the requested mode's index and only moves
     * forward, so a COLOR request may fall back to GRAY but never the reverse.
     */
    protected static final ColorMode2[] colorModes = new ColorMode2[]{ColorMode2.COLOR, ColorMode2.GRAY};

    @TypeUseAnnotation protected Attribute config;

    protected @Deprecated @TypeUseMarker Factory<DisplayMode2> cachedSource;
    protected @TypeUseMarker CacheSource<DisplayMode2> cachedResult;

    @Deprecated
    protected @TypeUseAnnotation ResourceManager strategy = ResourceManager.defaultManager;
    private final @TypeUseAnnotation CacheRegistry policy = CacheRegistry.INSTANCE;
    /**
     * Fixed at construction and never changed afterwards.
     */
    protected final boolean convertOnLoad;

    public boolean isConvertOnLoad() {
        return convertOnLoad;
    }


    /**
     * Config must be non-null. open runs the abstract createSource during construction, before any
     * subclass field initializers, so an override must not rely on its own instance fields.
     */
    protected ImageSource(@TypeUseAnnotation Attribute cfg, @TypeUseMarker Path p, boolean convert) {
        this.config = Objects.requireNonNull(cfg);
        convertOnLoad = convert;
        open(p);
    }

    @Deprecated protected abstract @TypeUseMarker Factory<DisplayMode2> createSource(@TypeUseMarker Path p);

    /**
     * Prefers the cache held by the configuration's document and falls back to a cache made by the
     * configuration itself when there is no document.
     */
    protected @TypeUseMarker CacheSource<DisplayMode2> loadResult() {
        Document3 d = getConfig().getDocument();
        return d != null ? d.loadImageCache(getConfig()) : config.createImageCache();
    }

    /**
     * Replaces any previous source. The result is true when the new source is non-null or a result
     * was already cached, so a null source can still report true.
     */
    public boolean open(@TypeUseMarker Path p) {
        setSource(createSource(p));
        return hasAnyData();
    }

    public @TypeUseAnnotation Attribute getConfig() {
        return config;
    }

    //get the source, creating it if missing
    public @Deprecated @TypeUseAnnotation Factory<DisplayMode2> getSource() {
        // A null or EMPTY_SOURCE cache is rebuilt with a null path, not the path given to open.
        if (!hasSource())
            cachedSource = createSource(null);
        return cachedSource;
    }

    private boolean hasSource() {
        return cachedSource != null && cachedSource != EMPTY_SOURCE;
    }

    public CacheSource<DisplayMode2> getResult() {
        // Only a non-null result is kept, so a loadResult that returns null is repeated on every
        // call.
        if (cachedResult == null)
            cachedResult = loadResult();
        return cachedResult;
    }

    protected @Deprecated @TypeUseMarker Factory<DisplayMode2> getRawSource() {
        return cachedSource;
    }

    protected @TypeUseMarker CacheSource<DisplayMode2> getRawResult() {
        return cachedResult;
    }

    /**
     * Unlike the has* checks, this may create the source; it returns null when the source is not
     * an AlphaSource.
     */
    public @Deprecated @TypeUseMarker AlphaSource getVirtualSource() {
        Factory src = getSource();
        return src instanceof AlphaSource ? (AlphaSource) src : null;
    }

    protected @Deprecated void setSource(@TypeUseMarker Factory<DisplayMode2> source) {
        this.cachedSource = source;
    }

    public boolean hasVirtualSource() {
        // Reads only the raw caches, so it never triggers createSource or loadResult.
        return getRawSource() instanceof AlphaSource || getRawResult() instanceof VirtualResult;
    }

    public boolean hasSpecialSource() {
        return getRawSource() instanceof ProxySource || getRawResult() instanceof ImageFileLoader;
    }

    public boolean hasAnyData() {
        // True if either cache is set, even though neither may have been loaded yet.
        return getRawSource() != null || getRawResult() != null;
    }

    protected abstract long keyOf(DisplayMode2 mode);

    public abstract void applyOperation(Operation op);

    public abstract @Deprecated void applyOperation(Operation op, DisplayMode2... modes);

    public abstract void reset();

    protected abstract boolean anyMatch(Predicate<DisplayMode2> filter);

    public abstract boolean accepts(DisplayMode2 mode);

    //find first valid mode
    public final DisplayMode2 firstMatching(DisplayMode2... modes) {
        // Checks the candidates in the order given and returns null when none match or the array
        // is empty.
        return Stream.of(modes).filter(this::matches).findFirst().orElse(null);
    }

    public abstract boolean matches(DisplayMode2 mode);

    public Path getBasePath() {
        return config.getPath();
    }

    public Path getOtherPath() {
        return config.getProjectPath();
    }

    public final String getName() {
        return getConfig().getName();
    }

    public boolean usesAlpha() {
        Factory src = getRawSource();
        // Delegates to the source only when it is an AlphaSource; otherwise the configuration
        // decides.
        return src instanceof AlphaSource ? ((AlphaSource) src).usesAlpha() : getConfig().usesAlpha(); //raw source, so nothing is loaded here
    }

    public abstract @Deprecated int getPageCount();

    /**
     * Returns null for unconverted configurations and always COLOR_ORIG for alpha ones. A reversed
     * mode is taken as is once isReady is true, and any mode matches accepts is returned
     * unchanged. A null mode is treated as COLOR_ORIG from here on.
     */
    protected DisplayMode2 findBest(DisplayMode2 mode, boolean scaleOnly) {
        if (getConfig().isInState(Location2.UNCONVERTED))
            return null;

        if (getConfig().usesAlpha())
            return DisplayMode2.COLOR_ORIG;

        if (mode != null && mode.getReversed() && isReady())
            return mode;

        if (matches(mode))
            return mode;

        final DisplayMode2 filter = mode == null ? DisplayMode2.COLOR_ORIG : mode;
        // DEPTH is not in colorModes, so it skips the color search and goes straight to the layout
        // search.
        if (filter.getFormat() == ColorMode2.DEPTH)  //depth maps only vary the layout
            return findLevel(filter, scaleOnly);

        int i = -1;
        for (int j = 0; j < colorModes.length; j++) {
            if (colorModes[j] == filter.getFormat()) {
                i = j;
                break;
            }
        }

        // Any format other than DEPTH, COLOR or GRAY is logged and yields null without trying
        // layouts.
        if (i == -1) {
            Log.LOG.error(messages[3] + filter);
            return null;
        }

        // For each color mode this tests four candidates: the mode, then reversed, then inverted,
        // then inverted and reversed. Each pass starts again from filter, so toggles do not carry
        // over between color modes. With a GRAY filter, i is 1 and only GRAY candidates are tried.
        for (int a = i; a < colorModes.length; a++) {    //try the remaining color modes with every combination of both toggles
            DisplayMode2 match = filter.withFormat(colorModes[a]);

            for (int b = 0; b < 2; b++) {
                for (int c = 0; c < 2; c++) {

                    if (matches(match))
                        return match;

                    match = match.toggleReversed();
                }

                match = match.toggleInverted();
            }
        }

        // Reached only when no color or toggle combination matched; scaleOnly picks the direction
        // of the layout walk.
        return findLevel(filter, scaleOnly);
    }

    //find first valid mode with a matching layout
    public DisplayMode2 findLevel(DisplayMode2 mode, boolean reverse) {
        final int levelCount = scaleModes.length;
        final int start = reverse ? 0 : levelCount - 1;
        final int dir = reverse ? +1 : -1;

        for (int b = start; b >= 0 && b < levelCount; b += dir) {
            DisplayMode2 match = mode.withLayout(scaleModes[b]);

            if (matches(match))
                return match;
        }

        return null;
    }

    public abstract PickResult pick(Ray3d ray, List<SceneNode> nodes, SceneContext context, List<SceneNode> otherNodes, Predicate<SceneObject> filter);

    public abstract double scoreOf(DisplayMode2 mode);

    public abstract boolean render(boolean inverted, float z, float transparency, float scale, Consumer<String> assetName, FormatVersion quality, int limitX, int limitY);

    public abstract boolean isReady();

    public void onAttach(ImageSource cam) {
        //no-op by default
    }

    @Override
    @Deprecated
    public boolean refresh(Object resource, Holder<? extends Object> context) {
        return getConfig().refresh();
    }

    public AnnotatedValue annotate(DisplayMode2 mode) {
        // Pairs this source and the mode into an Entries value and attaches the shared
        // configuration.
        final Entries e = new Entries<>(this, mode);
        return new AnnotatedValue(e, config);
    }

    protected abstract Stream<AnnotatedValue> streamOf(DisplayMode2 mode);

    public abstract boolean isMutable();

    @Override //Accessor
    public Object read(PropertyKey3 key) {
        return config.read(key);
    }

    @Override //Accessor
    public boolean write(PropertyKey3 key, Object value, boolean allowDelete) {
        return config.write(key, value, allowDelete);
    }

    public @Deprecated ImageHandle handleFor(AnnotatedValue c) {
        // Resolved through the current strategy, which setStrategy can swap at any time.
        return strategy.getImage(c);
    }

    public FileExtension getDefaultSpace() {
        return ImageSource.extensionFor(usesAlpha());
    }

    protected static FileExtension extensionFor(boolean alpha) {
        return alpha ? Archive.X : Archive.Y;
    }

    public Path getOutputPath(boolean forAlpha) {
        // For alpha output the path is the bare name plus the extension picked by usesAlpha,
        // relative to the working directory. Otherwise the configuration chooses, given a null
        // path.
        return forAlpha ? buildPath(usesAlpha(), getName()) : getConfig().getOutputPath((Path) null);
    }

    protected static Path buildPath(boolean alpha, String base) {
        // The dotted extension is appended directly to base, for example base "scan" becomes
        // "scan" followed by that extension.
        return Paths.get(base + extensionFor(alpha).getDottedExtension());
    }

    /**
     * Fails with IllegalArgumentException when the configuration has no container or does not
     * support COLOR_Z; only the COLOR_Z image is ever written.
     */
    public static boolean save(@TypeUseAnnotation Path path, @TypeUseAnnotation Attribute config, @TypeUseMarker ImageFormat type) throws OutOfMemoryError, IOException {
        Container2 c = config.getContainer();
        if (c == null)
            throw new IllegalArgumentException(messages[1] + config.getName());
        if (!config.supports(DisplayMode2.COLOR_Z))
            throw new IllegalArgumentException(messages[4] + config.getName() + messages[0] + DisplayMode2.COLOR_Z.toString());
        return saveImage(path, c.getHandle(DisplayMode2.COLOR_Z).getImage(), type);
    }

    public static boolean saveImage(@TypeUseAnnotation Path path, @TypeUseAnnotation BufferedImage i, @TypeUseMarker ImageFormat type) {
        // A null type leaves the path unchanged and is also passed on to the writer.
        if (type != null)
            path = type.resolve(path, true);

        // The image is always resized to the TB layout's dimensions before writing, whatever its
        // source size.
        i = ImageUtil.resize(i, ImageLayout.TB.getResizeWidth(), ImageLayout.TB.getResizeHeight());

        return ImageUtil.write(i, path, type);
    }

    @Override
    public String toString() {
        return hasAnyData() ? getRawSource().toString() : messages[2];
    }

    public abstract Clock getViewer();

    /**
     * Package-private; a null strategy is rejected so handleFor always has a manager to call.
     */
    void setStrategy(@TypeUseAnnotation ResourceManager strategy) {
        this.strategy = Objects.requireNonNull(strategy);
    }

    /**
     * Five texts used in log and exception messages by findBest, save and toString; they are
     * filled once by the static block below.
     */
    private static final String[] messages;

    static {
        String[] messagesDecoded = new String[5];
        int messageCount = 0;
        //two packed blocks, each with its own key; every entry after the first is prefixed by its length
        String messagesObfuscated = "";
        int packedLength = ""
                .length();
        char messageLength = '\u001b';
        int messageIndex = -1;
        int key = 103;
        boolean lastBlock = false;

        // The loop reads entries from the current block; each pass decodes one entry into the next
        // slot of messagesDecoded.
        if (messagesObfuscated.isEmpty()) java.util.Arrays.fill(messagesDecoded, ""); else while (true) {
            messageIndex++;
            char[] partChars = messagesObfuscated.substring(messageIndex, messageIndex + messageLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 68;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                // Each character is combined by XOR with the block key and a mask chosen by its
                // position modulo seven.
                partChars[pos] = (char) (partChars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < partChars.length);

            messagesDecoded[messageCount++] = new String(partChars).intern();
            messageIndex += messageLength;

            // A character after an entry gives the next entry's length. At the end of the first
            // block, the second block's text, length and key are loaded; at the end of the second,
            // the loop stops.
            if (messageIndex < packedLength) {
                messageLength = messagesObfuscated.charAt(messageIndex);
                continue;
            }
            if (lastBlock)
                break;

            messagesObfuscated = "";
            packedLength = ""
                    .length();
            messageLength = '4';
            messageIndex = -1;
            key = 84;
            lastBlock = true;
        }
        messages = messagesDecoded;
    }
}
