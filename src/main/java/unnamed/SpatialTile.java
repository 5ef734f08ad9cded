/*
 * Each instance is one tile in an eight-way spatial tree of point records whose bytes sit at an
 * offset in a file. The tile loads those bytes lazily into a byte array, can check them against a
 * CRC32 value, and releases them through an eviction tracker or by clearing them, unless it is
 * pinned. Rendering keeps one RenderEntry per host and state pair in renderEntries, built from a
 * PointCloudBuilder and an optional box outline, and restyled whenever the NodeStyle changes.
 * Queries collect, count or pick points across the subtree; a tile that held no data before a
 * query releases it afterwards or records it in a caller's map for invalidateAll. setDepth and
 * setByteCount keep the point count and byte count consistent through the decoder's record size,
 * so the decoder must be set before either is called.
 */
package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3i;
import geometry.Tuple3Double;
import geometry.Vector3Double;
import unnamed.Vertex;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import filter.FilterGroup;

import app.image.Holder;
import app.image.Key;
import app.image.LocationType;
import app.image.Resource;
import app.image.TimedValidator;
import app.image.Validator;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import lombok.SneakyThrows;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;

/**
 * Tiles order through compareTo, serve points through PointSource and match resources through the
 * observer validator; children sit in slots 0 to 7 and are reached with getChild, and most
 * recursive methods below walk all eight slots and skip nulls.
 */
public class SpatialTile extends Node3 implements Comparable<SpatialTile>,PointSource,Validator<Resource> {

    /**
     * Table of 25 message fragments, filled once by the static block below and indexed by fixed
     * positions in log messages, labels and timer names.
     */
    private static final String[] strings;

    static {
        //decode the string table, stored in two encoded blocks
        String[] decoded = new String[25];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '"';
        int key = 70;
        boolean lastBlock = false;
        int pos = -1;
        // Each pass takes a chunk whose length is the character that follows the previous chunk
        // (the first pass uses the initial chunkLength), XORs each of its characters with key XOR
        // a mask chosen by position, interns the result and stores it in the next slot; more than
        // 25 chunks would overrun the array.
        if (encoded.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask repeats with a period of seven positions, so character 7 uses the same
                // mask as character 0.
                switch (i % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // pos now points just past the chunk; while text remains, the character there gives
            // the length of the next chunk and is skipped by the pos++ at the top of the loop.
            if (pos < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // The second block is read once with its own key and first chunk length; when it is
            // used up too, the loop ends.
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            encoded = "";
            length = encoded.length();
            chunkLength = ' ';
            pos = -1;
            key = 4;
        }
        strings = decoded;
    }

    /**
     * Upper bound for the value from getLimitScale, which takes the smaller of this and the
     * level-0 scale of the bounds.
     */
    static final float MAX_SCALE=0.05f;

    private static final boolean VERBOSE=false;

    /**
     * Stays null until getObservers runs, so matches must not be called before it.
     */
    protected @TypeUseMarker TimedValidator<Resource> observers;

    //default capacity of the observer validator
    protected static int defaultCapacity = 5000;

    /**
     * State given by setChecksum; because it differs from NONE, loadFromFile will run
     * verifyChecksum on the next load.
     */
    public static final ChecksumState initialState=
            ChecksumState.UNTESTED;

    //release or track the data that a query had to load
    private static final boolean cacheEnabled=true;
    private static final boolean loggingEnabled=true;
    public static final boolean TRACE=false;

    public static final byte[] EMPTY_BYTES=new byte[0];

    /**
     * Twelve unit boxes keyed 0 to 11 in the same colour order as PALETTE; createBranchGroup picks
     * one by tile level and scales it to the tile bounds.
     */
    private static final Map<Integer,List<Geometry>> colorGeometries;

    /**
     * Shared by every tile outline built in createBranchGroup, with antialiased lines one pixel
     * wide.
     */
    private static final LineAttributes lineAttributes;

    /**
     * With minSize 2.0, maxSize starts at 5.0.
     */
    private static double minSize=2.0d;
    private static double maxSize = minSize+3;
    /**
     * Static, so one value is shared by every tile; setScale writes it once per visited tile.
     */
    private static double scale = 2.0f;
    /**
     * Used as the name of every PointCloudBuilder returned by buildResult.
     */
    public static String SIMPLE_NAME = SpatialTile.class.getSimpleName();
    static {
        // Keys come from the post-increment counter, so WHITE is 0 and GRAY is 11.
        colorGeometries=new HashMap<>();
        int i = 0;
        colorGeometries.put(i++,GeometryUtil.createBox(1,Color.WHITE));
        colorGeometries.put(i++,GeometryUtil.createBox(1,Color.RED));
        colorGeometries.put(i++,GeometryUtil.createBox(1,Color.BLUE));
        colorGeometries.put(i++,GeometryUtil.createBox(1,Color.ORANGE));
        colorGeometries.put(i++,GeometryUtil.createBox(1,Color.CYAN));
        colorGeometries.put(i++,GeometryUtil.createBox(1,Color.GREEN));
        colorGeometries.put(i++,GeometryUtil.createBox(1,Color.LIGHT_GRAY));
        colorGeometries.put(i++,GeometryUtil.createBox(1,Color.MAGENTA));
        colorGeometries.put(i++,GeometryUtil.createBox(1,Color.DARK_GRAY));
        colorGeometries.put(i++,GeometryUtil.createBox(1,Color.PINK));
        colorGeometries.put(i++,GeometryUtil.createBox(1,Color.YELLOW));
        colorGeometries.put(i++,GeometryUtil.createBox(1,Color.GRAY));

        lineAttributes = new LineAttributes();
        lineAttributes.setLineAntialiasingEnable(true);
        lineAttributes.setLineWidth(1f);
    }

    /**
     * Point spacing computed as the X extent of the bounds divided by getCapacity, set in the
     * constructor and in setContext.
     */
    public @Override double getSize() {
        return size;
    }

    /**
     * With z true and valid collected stats, the stats are returned, and an extent over 5000 is
     * logged as a warning first; in every other case the node's own bounds are returned, so
     * getStats(false) never uses the collected stats.
     */
    public @Override BoundingBox2 getStats(boolean z) {
        if (z) {
            if (BoundingBox2.isValid(stats)) {
                if (stats.getExtent() > 5000) {
                    Log.LOG.warn(strings[21] + getId() + strings[3] + CollectionUtil.format(getDimensions(), 3) + strings[4] + stats.getExtent());
                }
                return stats;
            }
        }
        return super.getBounds();
    }

    /**
     * Not read or written by any method in this class.
     */
    boolean modified = false;
    /**
     * Holds the number of point records in the tile; getCount returns it and setDepth and
     * setByteCount keep it equal to byteCount divided by the record size.
     */
    protected int depth =0;
    /**
     * Length in bytes of the tile's data in the file, read by loadFromFile and by createRange.
     */
    private int byteCount =0;
    /**
     * Points in this tile plus all descendants, valid only after computeTotalSize has run on this
     * subtree.
     */
    protected long totalSize=0;
    /**
     * Per-point spacing, X extent over capacity; also used as the resolution of the collected
     * stats.
     */
    private double size;

    private Path file;
    /**
     * -1 marks an offset that was never set or was rejected by setFileOffset.
     */
    private long fileOffset=-1;
    /**
     * Decoder bound to this tile by setEncoder; it supplies the record size, colour and intensity
     * flags and the point iterators.
     */
    protected PointDecoder encoder;
    private RecordList owner;

    //tiles at or below this level are pinned once loaded
    private int loadLimit=-1;
    /**
     * Passed to formatLabel as its sizeLimit, which the vertical and horizontal label modes divide
     * by.
     */
    private int sizeLimit=-1;
    //positional mode (default=spatially)
    private SpatialMode spatialMode = SpatialMode.SPATIALLY;

    /**
     * Replaced in setViewState, which the synchronized methods guard; isViewValid decides whether
     * it or a default style reaches the render entries.
     */
    private @TypeUseAnnotation NodeStyle viewState =new NodeStyle(this);

    /**
     * Null until the first buildResult, which fills it from every point read.
     */
    private BoundingBox2 stats;

    /**
     * A pinned tile keeps its data through invalidate; only invalidateCache(true) releases it.
     */
    private boolean pinned=false;

    /**
     * Breaks ties in compareTo between tiles with the same id.
     */
    double sortKey =-1;

    /**
     * Raw point records, null while not loaded; loadFromFile fills it, clearData or a failed
     * checksum empties it.
     */
    private byte[] data;
    /**
     * Set while loadFromFile reads the file; loadBytes polls it to wait for a read already in
     * progress.
     */
    private AtomicBoolean loading
            = new AtomicBoolean(false);

    /**
     * NONE skips checksum verification; setChecksum switches it to UNTESTED, and verifyChecksum
     * moves it once to PASSED or FAILED, after which FAILED stops any further load.
     */
    ChecksumState checkState =ChecksumState.NONE;
    /**
     * Profilers shared by all tiles: sizeTracker times file reads and timeTracker times point
     * building, both opened with the tile's point count.
     */
    private static Profiler sizeTracker;
    private static Profiler timeTracker;
    static {
         sizeTracker = Profiler.create(strings[14], 1000, true);
         timeTracker = Profiler.create(strings[5], 1000, true);
    }

    /**
     * Wrapped in place of missing data so the iterators yield no points instead of failing on
     * null.
     */
    static final byte[] EMPTY_DATA =
            new byte[0];

    /**
     * Same order as the boxes in colorGeometries; colorFor indexes it by level modulo its length.
     */
    protected static final Color[] PALETTE =new Color[]{Color.WHITE, Color.RED, Color.BLUE, Color.ORANGE,
            Color.CYAN, Color.GREEN, Color.LIGHT_GRAY, Color.MAGENTA, Color.DARK_GRAY, Color.PINK, Color.YELLOW, Color.GRAY};

    /**
     * Passed as the numeric flag of formatLabel in resolveFile, and set by init.
     */
    private boolean ignoreBounds =false;


    /**
     * One entry per distinct host and state pair; replaceEntry keeps that rule under the list's
     * own lock.
     */
    private List<RenderEntry> renderEntries = Collections.synchronizedList(new LinkedList<>());

    /**
     * Axis indices for coordinate arrays.
     */
    private static final int X_INDEX = 0;
    private static final int Y_INDEX = 1;
    private static final int Z_INDEX = 2;
    /**
     * Child slot numbers are built from these bits, so a slot's set bits tell which axes it is
     * offset on.
     */
    public static final int X_BIT = 1;
    public static final int Y_BIT = 2;
    public static final int Z_BIT = 4;
    /**
     * Slot constants: each is the OR of the axis bits it names, so CHILD_XZ is 1|4 = 5 and
     * CHILD_XYZ is 7; the several names for 0 all mean the slot with no offset.
     */
    public static final int CHILD_NONE = 0;
    public static final int CHILD_DEFAULT = 0;
    public static final int CHILD_ROOT = 0;
    public static final int CHILD_ORIGIN = 0;
    public static final int CHILD_Z = 4;
    public static final int CHILD_X = 1;
    public static final int CHILD_XZ = 5;
    public static final int CHILD_Y = 2;
    public static final int CHILD_YZ = 6;
    public static final int CHILD_XY = 3;
    public static final int CHILD_XYZ = 7;

    /**
     * Sets the point count and derives the byte count from the decoder; with 16-byte records,
     * depth 100 gives 1600 bytes.
     */
    public void setDepth(int depth) {
        this.depth = depth;
        this.byteCount = depth * getBytesPerItem();
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Inverse of setDepth using integer division: 1600 bytes at 16 bytes each gives depth 100, and
     * 1610 bytes also gives 100.
     */
    public void setByteCount(int byteCount) {
        this.byteCount = byteCount;
        this.depth =byteCount/getBytesPerItem();
    }

    public int getByteCount() {
        return byteCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setFile(Path file) {
        this.file = file;
    }

    public Path getFile() {
        return file;
    }

    /**
     * A negative offset is logged, stored as -1 and reported as false, so init then leaves the
     * byte count unchanged.
     */
    public boolean setFileOffset(long fileOffset) {
        if(fileOffset<0){
            this.fileOffset=-1;
            Log.LOG.error(strings[11]+getCode()+ strings[10]);
            return false;
        }
        this.fileOffset = fileOffset;
        return true;
    }

    public long getFileOffset() {
        return fileOffset;
    }

    /**
     * The decoder given is not kept; the one stored is the result of withTransform for this tile,
     * and a null argument fails here.
     */
    public void setEncoder(PointDecoder encoder) {
        //assign the decoder
        this.encoder=encoder.withTransform(this);
    }

    public PointDecoder getEncoder() {
        return encoder;
    }

    public RecordList getOwner() {
        return owner;
    }

    /**
     * Needs the decoder set, since setDepth, setByteCount and countInside all divide or step by
     * this value.
     */
    public int getBytesPerItem() {
        return encoder.getRecordSize();
    }

    public void setLoadLimit(int loadLimit) {
        this.loadLimit = loadLimit;
    }

    /**
     * Assumes the context is a Bounds2; any other context makes the cast fail.
     */
    public int getStrideCount() {
        return ((Bounds2) getContext()).getStrideCount();
    }

    public void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public void setSpatialMode(SpatialMode spatialMode) {
        this.spatialMode = spatialMode;
    }

    public SpatialMode getSpatialMode() {
        return spatialMode;
    }

    /**
     * A style with no positive distance is treated as invalid, and the render paths then fall back
     * to a default NodeStyle.
     */
    public boolean isViewValid(){
        if(!viewState.hasPositive()) {
            return false;
        }
        //can add other checks if required
        return true;
    }

    @Deprecated
    public synchronized float[] getViewValues(){
        return viewState.distances();
    }

    /**
     * Tiles whose context is not a Bounds2 use 200, so a tile with X extent 100 gets a spacing of
     * 0.5.
     */
    public int getCapacity() {
        //default capacity
        int capacity=200;
        //if the tile is defined by bounds, use their capacity value
        if (getContext() instanceof Bounds2) {
            return ((Bounds2) getContext()).getCapacity();
        }
        return capacity;
    }

    /**
     * Wraps the values and colour ramp in a new style for this tile and passes it through the same
     * notification rules.
     */
    public void setView(float[] view, ColorRamp colorRamp){
        setViewState(new NodeStyle(this, view, colorRamp));
    }

    /**
     * Synchronized with the load and build paths so entries are restyled against a consistent
     * style.
     */
    public synchronized void setViewState(NodeStyle viewState){
        int old=this.viewState.distanceCount();
        //validate params
        if(viewState==null){
            //fall back to an empty style
            viewState=new NodeStyle(this, null,null);
        }
        this.viewState = viewState;
        //notify the entries unless the mode was and stays 0
        if((old!=0 || viewState.distanceCount()!=0)) {
            notifyEntries(viewState);
        }
    }

    /**
     * Iterates the synchronized list without holding its lock, unlike replaceEntry.
     */
    private void notifyEntries(NodeStyle newConfig){
        for (Iterator<RenderEntry> i = renderEntries.iterator(); i.hasNext();) {
            updateEntry(i.next(), newConfig);
        }
    }

    /**
     * The point group gets the raw style config and whether it is non-empty; the built points get
     * the tile style when valid, otherwise a fresh default style.
     */
    private void updateEntry(RenderEntry item, NodeStyle newConfig){
        if (item.pointGroup != null) {
            item.pointGroup.applyStyle(!newConfig.isEmpty(), newConfig.config());
        }
        if(item.points!=null){
            //bind to a view object using the latest view config
            item.points.loadFrom(isViewValid()?viewState:new NodeStyle(this));
        }
    }


    /**
     * Pinning only affects invalidate; ensureLoaded also pins tiles whose level is at or below
     * loadLimit.
     */
    public void setPinned(boolean pinned) {
        this.pinned=pinned;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    private boolean hasData(){
        return data!=null;
    }

    public boolean isLoading(){
        return loading.get();
    }

    /**
     * The spacing is computed from the context present at construction; setContext recomputes it
     * once a context is set.
     */
    protected SpatialTile(BoundingBox2 bounds) {
        super(bounds);
        //store the box size, we use this to determine how we filter
        this.size = getBounds().getSizeX() / getCapacity();
    }

    /**
     * Copies only the spacing and spatial mode beyond what the parent constructor copies; data,
     * file, offsets and render entries start at their defaults.
     */
    public SpatialTile(SpatialTile node) {
        super(node);
        this.size=node.size;
        this.spatialMode = node.spatialMode;
    }

    /**
     * The cast relies on the parent copy producing a SpatialTile.
     */
    public @Override SpatialTile copy() {
        return (SpatialTile) super.copy();
    }

    public @Override SpatialTile getChild(int pos) {
        return (SpatialTile) super.getChild(pos);
    }

    /**
     * Builds a label from the index string. At or below minIndex it is the first character, plus a
     * suffix unless the mode is FLAT. VERTICALLY keeps ((level - minIndex) / sizeLimit) *
     * sizeLimit + minIndex + 1 characters: level 7, minIndex 2, sizeLimit 3 keeps 6. HORIZONTALLY
     * keeps minIndex + 1 characters, then rounds the next digit down to a multiple of sizeLimit:
     * index "0123", minIndex 1, sizeLimit 2 gives "01" + 2. Both modes need a non-zero sizeLimit.
     */
    @Deprecated
    public static String formatLabel(int nodeLevel, String index,
                                   EntryHeader dynamicLabel, int minIndex, int sizeLimit, boolean numeric){
        String lat = "";
        if(nodeLevel<=minIndex) {
            lat = index.substring(0, 1);
        //return fixed long label for min depth
            if(EntryHeader.FLAT==dynamicLabel){
                return lat;
            }
            lat+=strings[24];
            return lat;
        }
        if(EntryHeader.FLAT ==dynamicLabel){
            return numeric?strings[7]:index;
        }
        if(EntryHeader.VERTICALLY == dynamicLabel){
            int limit1 = ((((nodeLevel - minIndex) / sizeLimit) * sizeLimit) + minIndex) + 1;
            return index.substring(0, limit1) + strings[12];
        }
        if(EntryHeader.HORIZONTALLY == dynamicLabel){
            int limit1=minIndex+1;
            return index.substring(0, limit1) + ((Integer.parseInt(index.substring(limit1, limit1 + 1)) / sizeLimit) * sizeLimit) + strings[12];
        }
        return lat;
    }

    /**
     * Summaries over every tile's file reads and point builds, taken from the shared profilers.
     */
    public static DoubleSummaryStatistics getSizeStatistics(){
        return sizeTracker.summary();
    }

    public static DoubleSummaryStatistics getTimeStatistics(){
        return timeTracker.summary();
    }

    /**
     * Overwrites data with whatever loadBytes returns, which can be null after a failed checksum
     * or a failed wait.
     */
    public synchronized void ensureLoaded(){
        //fetch bytes as required
        this.data= loadBytes();
        //tiles at or below the load limit level stay pinned
        if(getLevel()<= loadLimit){
            pinned =true;
        }
    }

    /**
     * When no read is running it reads directly; otherwise it polls the loading flag every 10 ms,
     * and once the waited time passes 5000 ms (after 501 sleeps) or the sleep is interrupted, it
     * falls back to reading itself.
     */
    @SneakyThrows
    public byte[] loadBytes(){
        byte[] result;
        //first check if another task is loading
        if(!isLoading()){
            return loadFromFile();
        }
        boolean loaded=false;
        //wait for the other task using a fixed delay and timeout
        boolean fail=false;

        // delay is the total wait limit in milliseconds and timeout the sleep between polls, both
        // used as shown.
        int delay=5000;
        int time=0;
        int timeout=10;
        while(!fail){
            try {
                Thread.sleep(timeout);
                time+=timeout;
            } catch (InterruptedException e) {
                Log.LOG.error(Log.stackTrace(e));
                fail=true;
            }
            if(!isLoading()){
                //no longer loading, we can return the state
                fail=true;
                loaded=true;
                break;
            }
            // With 10 ms steps the loop continues while time is at most 5000, so it gives up at
            // 5010.
            if(time<=delay) {
                continue;
            }
            fail=true;
            Log.LOG.error(strings[20]);
        }
        // loaded is true only when the other read was seen to finish; an interrupt or time-out
        // leads to a read of its own.
        if(!loaded) {
            result = loadFromFile();
        }else{
            //data is either loaded by another thread, or we failed to load
            //we can return the current value of data, which will either be null, or loaded data
            result=data;
        }
        return result;
    }

    /**
     * Reads only when no data is held and the checksum has not failed, so repeated calls after a
     * failure return null without touching the file.
     */
    @SneakyThrows
    private byte[] loadFromFile(){
        if (data == null && checkState != ChecksumState.FAILED) {
            loading.set(true);
            // The size profiler scope is keyed by the point count, covering the read and the
            // tracker registration.
            try (TimingScope ignored = sizeTracker.beginSynchronized(depth)) {
                Stopwatch timeTimer = null;
                if (DebugFlags.profiling) {
                    timeTimer = new Stopwatch();
                }
                // Reads byteCount bytes at fileOffset through the Bounds2 context, so the file,
                // byte count and offset must all be set.
                data = ((Bounds2) getContext()).readData(getFile(), getByteCount(),fileOffset);
                if (DebugFlags.profiling && timeTimer != null) {
                    int limit = 100;
                    if (timeTimer.elapsedMillis() > limit) {
                        Log.LOG.debug(strings[1]+getLabel()+ strings[15] + timeTimer.elapsedMillis() + strings[17]  + limit +"");
                    }
                }
                //register the byte array for tracked loading
                EvictionTracker tracker= EvictionTracker.getInstance();
                // Registered tiles are released through the tracker in invalidateCache; without a
                // tracker, invalidation clears data directly.
                if (tracker != null) {
                    tracker.add(this);
                }
            }
            //test data before using it
            if(checkState != ChecksumState.NONE){
                // verifyChecksum compares only in the UNTESTED state, so each loaded buffer is
                // tested once, and invalidate on failure keeps a pinned tile's data.
                if(verifyChecksum()==ChecksumState.FAILED) {
                    //invalidate the data
                    invalidate();
                }
            }
            // Cleared after verification so a waiting loadBytes never sees unchecked data as
            // finished.
            loading.set(false);
        }
        return data;
    }

    /**
     * Loads data if needed, then reads every point into a builder, applying the predicate and
     * transform, and returns null when nothing is left; it also re-applies the current style to
     * the render entries.
     */
    @SneakyThrows
    private synchronized PointCloudBuilder buildResult(Predicate<Point2> predicate, Function<Point2, Point2> transform, int reduction) {
        if (!hasData()) {
            ensureLoaded();
        }
        try (TimingScope ignored = timeTracker.beginSynchronized(depth)) {
            boolean colored = getEncoder().hasColor();
            boolean intensity = getEncoder().hasIntensity();
            // Every record is read with a step of 1; reduction is applied later by the builder.
            Stream<Point2> stream = points(1, false);
            if (stats == null) {
                //gather the bounds while the points are read
                stats = new BoundingBox2();
                // peek sits before the filter and map added in createBuilder, so the stats cover
                // every stored point, not only the ones kept, and are filled only as the builder
                // consumes the stream.
                stream = stream.peek(stats::add);
            }
            PointCloudBuilder builder = createBuilder(stream, (int) getCount(), new float[0], colored, intensity,
                    predicate, transform, reduction);
            // The resolution is set only when at least one point made the stats valid.
            if (BoundingBox2.isValid(stats)) {
                stats.setResolution(size);
            }
            if (builder == null || builder.pointCount == 0) {
                return null;
            }
            // Re-sends the current style so existing entries are restyled against the rebuilt
            // points.
            setViewState(viewState);
            builder.setName(SIMPLE_NAME);
            return builder;
        }
    }

    /**
     * Filtering runs before mapping, so the predicate sees stored coordinates and the transform
     * only sees kept points; a null predicate or transform is skipped.
     */
    private static PointCloudBuilder createBuilder(Stream<Point2> stream, int count, float[] values, boolean colored,
            boolean intensity, Predicate<Point2> predicate, Function<Point2, Point2> transform, int reduction) {
        if (predicate != null) {
            stream = stream.filter(predicate);
        }
        if (transform != null) {
            stream = stream.map(transform);
        }
        PointCloudBuilder builder = new PointCloudBuilder(stream, count, values, colored, intensity, reduction);
        // A builder without geometry is reported as null, the same as an empty result in
        // buildResult.
        return builder.hasGeometry() ? builder : null;
    }

    /**
     * Same as iteratorAt with a step of 1, so it loads the data if the file exists.
     */
    public Iterator<Point2> iterator3() {
        //basic iterator for point data
        return iteratorAt(1);
    }

    /**
     * Returns null for a non-Bounds2 context and the absolute root folder in SIZE_LIMIT mode;
     * otherwise the label is built with loadLimit as minIndex and ignoreBounds as the numeric
     * flag, followed by the format's extension.
     */
    @Deprecated
    public Path resolveFile(Path rootFolder) {
        if(!(getContext() instanceof Bounds2)){
            return null;
        }
        Bounds2 be = (Bounds2) getContext();
        if(be.getLabelMode()==EntryHeader.SIZE_LIMIT){
            return rootFolder.toAbsolutePath();
        }else{
            return rootFolder.resolve(formatLabel(getLevel(), getCode(),
                    be.getLabelMode(), loadLimit, sizeLimit, ignoreBounds) + be.getFormat().getType().getExtension());
        }
    }

    /**
     * The outline is a unit box coloured by level, levels 0 to 11 map straight to a box and deeper
     * levels use box 0, so level 3 is orange and level 12 white.
     */
    private BranchGroup createBranchGroup() {
        Appearance appearance = new Appearance();
        appearance.setLineAttributes(lineAttributes);

        Shape3D shape = new Shape3D();
        GeometryUtil.setGeometries(shape,
                colorGeometries.get(getLevel()<colorGeometries.size()?getLevel():0));
        shape.setAppearance(appearance);
        //scale the shape related to its size
        Transform3D transform = new Transform3D();
        BoundingBox2 bounds = getStats(true);
        // Translating to the stats centre and scaling by the three sizes stretches the unit box to
        // the tile's collected or node bounds.
        transform.setTranslation(new Vector3Double(bounds.getCenter()));
        transform.setScale(new Vector3Double(bounds.getSizeX(), bounds.getSizeY(), bounds.getSizeZ()));
        TransformGroup group = new TransformGroup();
        group.setTransform(transform);

        group.addChild(shape);
        BranchGroup leaf = new BranchGroup();
        //allow the group to be detached later
        leaf.setCapability(BranchGroup.ALLOW_DETACH);
        leaf.addChild(group);
        return leaf;
    }

    /**
     * The field is set before the spacing is recomputed because getCapacity reads the context; the
     * same context is then pushed to every existing child.
     */
    public @Override void setContext(Candidate2 context) {
        //set the context first
        this.context = context;
        // Uses getStats(false), the node bounds, so collected point stats never change the
        // spacing.
        size = getStats(false).getSizeX() / getCapacity();
        for (int p = 0; p < 8; p++) {

            if (getChild(p) != null) {
                getChild(p).setContext(getContext());
            }
        }
    }

    /**
     * Uses the same level rule as ensureLoaded's pinning, so a tile loaded here with level equal
     * to or below loadLimit is also pinned.
     */
    public void loadIfNeeded(int level) {
        //load the data for tiles at or below the given level
        if (getLevel() <= level) {
            ensureLoaded();
        }
    }

    /**
     * Pre-order walk: each tile loads before its children, and every child is visited regardless
     * of its parent's result.
     */
    public void propagateLoad(int level) {
        //load the tile data as required, then continue with the children
        loadIfNeeded(level);

        for (int p = 0; p < 8; p++) {
            if (getChild(p) != null) {
                getChild(p).propagateLoad(level);
            }
        }
    }

    /**
     * Builds the point group and tile outline for one host and state, swaps them in as that pair's
     * entry, and returns the points shown plus 8 for an outline, or 0 when points were requested
     * but no data could be loaded.
     */
    protected long attachToScene(AppState a, GameHost host, ProgressModel p, Containment c, short refCount, boolean active, int reduction) {
        //create branch groups for the points and tiles, and attach to the scene
        long result=0;
        // The progress model's flags decide which of the two parts are built.
        int r = p.getFlags();
        boolean createPoints = (r & Bounds2.SHOW_POINTS) !=0;
        boolean createTiles = (r & Bounds2.SHOW_TILES) !=0;
        Predicate<Point2> predicate = null;
        // Only partially contained tiles filter points; included and excluded tiles pass a null
        // predicate.
        if (c == Containment.PARTIALLY) {
            predicate = a.filterFor(this);
        }

        PointCloudBuilder points = null;
        PointGroup pointGroup = null;
        BranchGroup tileGroup = null;
        // Loading and building happen under the tile lock so data cannot be cleared between the
        // load and the build.
        synchronized (this) {
            //load any data required
            ensureLoaded();
            if (createPoints) {
                if (!hasData()) {
                    Log.LOG.error(strings[23] + getId());
                    // Returns before any entry is created or replaced, so the previous entry for
                    // this pair stays attached.
                    return result;
                }
                //the predicate selects the points to show
                points = buildResult(predicate, ((Bounds2) getContext()).getTransform(), reduction);
                if (points != null) {
                    Bounds2 bounds2d = ((Bounds2) getContext());
                    pointGroup = new PointGroup(points, host.getWindow().getPointAttributes());
                    pointGroup.setUserData(this);
                    pointGroup.applyStyle(isViewValid(), viewState.config());
                    pointGroup.setDistance(p.getRate());
                    // The limit scale is the smaller of the level-0 scale and MAX_SCALE, passed
                    // with the scale of the deepest level.
                    float limitScale = getLimitScale();

                    pointGroup.setAll(host.getCursorPosition(),(float) host.getViewportWidth(),(float) host.getViewportHeight(),
                            (float)bounds2d.getScale(bounds2d.getMaxLevel()), limitScale, (int) p.getLimit());
                    // Counts only points that passed the predicate and reached the builder.
                    result += points.pointCount;
                }
            }

            if (createTiles) {
                tileGroup = createBranchGroup();
                tileGroup.setUserData(getCode());
                // An outline counts as 8 towards the total, matching what detachEntry subtracts.
                result+=8;
            }
        }

        // Point groups are enabled and lit only for colour-carrying decoders on active entries.
        boolean pointsEnabled=getEncoder().hasColor();

        if(pointGroup!=null){
            pointGroup.setEnabled(pointsEnabled && active);
            pointGroup.setLit(pointsEnabled && active);
        }

        //wrap the group before attaching them
        RenderEntry entry=
                new RenderEntry(this,
                        host,a,points,pointGroup, tileGroup, c ,refCount);
        //add the config group
        RenderEntry old=replaceEntry(a, host, entry, viewState);

        // The old entry is detached before the new one is attached, so the container never holds
        // both for the same pair.
        ShapeContainer container = host.getContainer(a,getDocument());
        if(old!=null) {
            //dispose of the old data
            old.detach(container);
        }
        //now attach the entry to our desired scene
        entry.attach(container);
        return result;
    }

    /**
     * Under the list lock, the first entry whose host and state are the same objects is replaced
     * by newItem or removed when newItem is null; the old entry is returned, and the new one is
     * appended when there was none.
     */
    private RenderEntry replaceEntry(AppState state, GameHost host, RenderEntry newItem,
                                                              NodeStyle viewState) {
        RenderEntry previous=null;
        synchronized (renderEntries) {
            for (ListIterator<RenderEntry> i = renderEntries.listIterator();
                 i.hasNext(); ) {
                RenderEntry next = i.next();
                // Matching is by reference, so equal but distinct host or state objects count as
                // different pairs.
                if (next.host == host && next.state==state) {
                    previous=next;
                    if(newItem!=null) {
                        i.set(newItem);
                    }else{
                        i.remove();
                    }
                    break;
                }
            }
            // Adding only when no entry was replaced keeps at most one entry per pair.
            if(previous==null && newItem !=null){
                //no previous entry removed, so simply add the item
                renderEntries.add(newItem);
            }
            //apply the view config to the new entry
            if(newItem!=null && viewState!=null){
                updateEntry(newItem,viewState);
            }
        }
        return previous;
    }

    public void setIgnoreBounds(boolean ignoreBounds) {
        this.ignoreBounds = ignoreBounds;
    }

    /**
     * Compared with computeChecksum of the loaded bytes; it has the signed int form of the CRC32
     * value.
     */
    private int expectedChecksum;
    /**
     * Setting a checksum also arms verification by moving the state to UNTESTED, even if an
     * earlier check had passed or failed.
     */
    public void setChecksum(int checksum) {
        //set the expected checksum
        this.checkState = initialState;
        this.expectedChecksum=checksum;
    }

    public int getChecksum(){
        return expectedChecksum;
    }

    /**
     * Compares only when data is loaded and the state is UNTESTED; in any other case the stored
     * state is returned unchanged.
     */
    public ChecksumState verifyChecksum(){
        if(data!=null && checkState == ChecksumState.UNTESTED) {
            //compare the checksum
            int checksum = computeChecksum(data);
            if(checksum==getChecksum()){
                //pass
                checkState = ChecksumState.PASSED;
            }else{
                checkState = ChecksumState.FAILED;
                Log.LOG.error(strings[18] + getCode() + strings[2] + checksum+""+getChecksum());
            }
        }
        return checkState;
    }

    /**
     * CRC32 over the whole array; null data fails here.
     */
    public static int computeChecksum(byte[] data){
        //32 bit checksum
        Checksum crc32 = new CRC32();
        crc32.update(data, 0, data.length);
        // The 32-bit CRC is narrowed to int, so values of 2^31 or more become negative; a CRC of
        // 0xFFFFFFFF gives -1.
        return (int) crc32.getValue();
    }

    /**
     * Takes bits 32 to 47 of the id as x, bits 0 to 15 as y and the host id as z; id
     * 0x0000_0003_0000_0005 gives (3, 5, host id).
     */
    private static MutablePoint3i locationOf(SpatialTile node, GameHost host){
        return new MutablePoint3i((int)((node.getId()>>32)&0xFFFFL), (int)(node.getId()&0xFFFFL), host.getId());
    }

    /**
     * Visits this tile and its descendants whose level lies in {@code levels}, depth first or
     * level by level; the descendants of a tile whose visit returns false are skipped. With
     * {@code skipThis}, this tile itself is not visited.
     */
    public void traverse(ColorMode order, Predicate<? super SpatialTile> visitor, DefaultValues levels, boolean skipThis) {
        // A null level set is replaced with DefaultValues.EMPTY.
        DefaultValues range = levels != null ? levels : DefaultValues.EMPTY;
        // Breadth-first order uses a FIFO queue, so all tiles of one depth are tested before any
        // deeper tile.
        if (order == ColorMode.LEVEL_BY_LEVEL) {
            Deque<SpatialTile> queue = new ArrayDeque<>();
            queue.add(this);
            while (!queue.isEmpty()) {
                SpatialTile tile = queue.poll();
                boolean inRange = range.contains(tile.getLevel());
                // Tiles outside the level range are not tested, but their children are still
                // queued, so range gaps do not cut off deeper levels.
                if ((tile == this && skipThis) || !inRange || visitor.test(tile)) {
                    for (int i = 0; i < 8; i++) {
                        if (tile.getChild(i) != null) {
                            queue.add(tile.getChild(i));
                        }
                    }
                }
            }
            return;
        }
        // Depth-first recursion passes skipThis as false, so only the tile where the walk starts
        // can be skipped.
        boolean inRange = range.contains(getLevel());
        if ((skipThis || !inRange || visitor.test(this))) {
            for (int i = 0; i < 8; i++) {
                if (getChild(i) != null) {
                    getChild(i).traverse(order, visitor, range, false);
                }
            }
        }
    }

    /**
     * Visits the whole subtree in the given order with an empty level set.
     */
    public void traverse(ColorMode order, Predicate<? super SpatialTile> visitor) {
        traverse(order, visitor, DefaultValues.EMPTY, false);
    }

    public synchronized void renderAll() {
        //visit the nodes depth first, invalidating this tile's data with the pin overridden
        traverse(ColorMode.DEPTH_FIRST, node -> invalidateCache(true), new DefaultValues(),false);
    }

    /**
     * invalidate the object by setting the data to null, and updating any related containers such as config caches
     * @return false if the object cannot be invalidated, else returns true
     */
    public synchronized boolean invalidate(){
        // Non-overriding release, so a pinned tile keeps its data and false is returned.
        return invalidateCache(false);
    }

    /**
     * invalidate the object by setting the data to null, and updating any related containers such as config caches
     * @return false if the object cannot be invalidated, else returns true
     */
    public boolean invalidateCache(boolean override){
        //if tile is pinned, we do not invalidate it, unless this is an emergency override
        if(override || !pinned) {
            //del the object from the cache
            EvictionTracker tracker = EvictionTracker.getInstance();
            // With a tracker the release is handed over together with the override flag; the data
            // itself is cleared only when no tracker exists.
            if (tracker != null) {
                tracker.put(this, override);
            } else {
                clearData();
            }
            return true;
        }
        //object has not been disposed
        return false;
    }

    /**
     * Synchronized so it does not interleave with ensureLoaded or buildResult on the same tile.
     */
    public synchronized void clearData() {
        data = null;
    }

    /**
     * Removes this pair's entry from the list, detaches its parts, and returns the points removed
     * plus 8 for an outline, or 0 when there was no entry.
     */
    public long detachEntry(AppState state, GameHost host){
        //detach the node for the given host/state,
        // and return number of entries removed
        long size=0;
        RenderEntry entry
                =replaceEntry(state, host, null,null);

        if(entry!=null){
            if(entry.pointGroup!=null){
                entry.pointGroup.detach();
                entry.pointGroup.resetAppearance();
                // The point count is read after detaching and resetting the appearance.
                size+=entry.pointGroup.getPointCount();
            }
            if(entry.tileGroup!=null){
                entry.tileGroup.detach();
                // Matches the 8 that attachToScene adds for an outline.
                size+=8;
            }
        }
        //invalidate once no entries remain
        if(renderEntries.isEmpty()){
            //tile entries are not used anymore
            invalidate();
        }
        return size;
    }

    /**
     * Recurses through all eight child slots; since the field is static, every call stores the
     * same value.
     */
    public void setScale(float z){
        //set scale for all nodes
        scale=z;
        for(int i=0;i<8;i++) {
            if(getChild(i)!=null) {
                getChild(i).setScale(z);
            }
        }
    }

    /**
     * @return the absolute distance, or 0 if the point is contained by the node
     */
    public double distanceTo(double x, double y, double z){
        BoundingBox2 cs = getStats(true);
        MutablePoint3d center = cs.getCenter();
        // Distance from the stats centre minus the radius, clamped at 0: centre (0,0,0) and radius
        // 5 give 5 for (10,0,0) and 0 for (3,0,0).
        return Math.max(Geometry2.distance(center.x,center.y,center.z,x,y,z)-cs.getRadius(),0);
    }

    /**
     * Adds tiles whose level lies between levelTo and levelFrom and whose scaled bounds touch a
     * feature; it stops below levelFrom and at any non-intersecting tile, whose subtree is then
     * not visited.
     */
    public void collectVisible(List<AbstractFeature> features, DataList2 nodes, float scale, int levelFrom, int levelTo){
        if(getLevel()>levelFrom){
            return;
        }
        if(!intersectsAny(features,scale,true)){
            return;
        }
        // Tiles shallower than levelTo are not added, but their children are still visited.
        if(getLevel()>=levelTo) {
            nodes.getNodes().add(this);
        }
        for(int i=0;i<8;i++){
            if(getChild(i)!=null){
                getChild(i).collectVisible(features,nodes,scale,levelFrom,levelTo);
            }
        }
    }

    /**
     * An empty feature list gives false, so collectVisible then adds nothing.
     */
    public boolean intersectsAny(List<AbstractFeature> features, float scale, boolean z){
        for(AbstractFeature f:features){
            if(intersects(f, scale,  z)){
                return true;
            }
        }
        return false;
    }

    public boolean intersects(AbstractFeature f, float scale, boolean z){
        //test if the point is inside or near to the shape (for rendering etc)
        Document3 document = getDocument();
        // Tests the collected or node bounds scaled by the given factor against the feature in
        // this tile's document.
        BoundingBox2 b = (getStats(true)).scaled(scale);
        if((z && f.hitTest(b,document)) || (f.hitTest(b,document))){
            return true;
        }

        return false;
    }

    /**
     * Returns 0 when the feature has no owner map or no data can be loaded; the data loaded for
     * counting is not released here.
     */
    public int countInside(AbstractFeature f){
        //iterate through the points and return # inside the feature
        Item2 boundary = f.getOwnerMap();
        if(boundary==null){
            return 0;
        }
        byte[] list = loadBytes();
        if(list==null){
            //cannot use points
            return 0;
        }
        int count=0;
        int bytesPerItem = getBytesPerItem();
        Document3 document = getDocument();
        // Steps one record at a time: a 48-byte buffer with 16-byte records is decoded at offsets
        // 0, 16 and 32.
        for(int i=0;i<list.length;i+=bytesPerItem) {
            //decode the point
            Vertex v = VertexCodec.decodeVertex(list, i);
            if (boundary.contains(new MutablePoint3d(v.x, v.y, v.z), document)) {
                //update count
                count += 1;
            }
        }
        return count;
    }

    /**
     * Sums countInside over the whole subtree, loading each tile's data as it goes.
     */
    public int countAll(AbstractFeature f){
        //count the points inside the feature for this tile and its children
        int c=0;
        c+=countInside(f);
        for(int i=0;i<8;i++){
            if(getChild(i)!=null) {
                c += getChild(i).countAll(f);
            }
        }
        return c;
    }

    /**
     * Negative values map to white; others wrap around the 12 colours, so 13 gives red.
     */
    public static Color colorFor(int i){
        if(i<0) {
            return PALETTE[0];
        }
        return PALETTE[i%PALETTE.length];
    }

    /**
     * Loads only when nothing is cached and the file exists; otherwise it iterates what is
     * present, or nothing.
     */
    public @Override Iterator<Point2> iteratorAt(int br) {
        if(!hasCache() && isFileAvailable()){
            ensureLoaded();
        }
        // The field is read once into a local so a concurrent clearData cannot null it between the
        // check and the wrap.
        byte[] data = this.data;
        if(data==null){
            data=EMPTY_DATA;
        }

        return getEncoder().iterate(br,ByteBuffer.wrap(data));
    }

    /**
     * Same load and fallback rules as iteratorAt, but the decoder splits the whole buffer.
     */
    public @Override Spliterator<Point2> spliterator() {
        if(!hasCache() && isFileAvailable()){
            ensureLoaded();
        }
        byte[] data = this.data;
        if(data==null){
            data=EMPTY_DATA;
        }
        return getEncoder().spliterator(ByteBuffer.wrap(data));
    }

    /**
     * The stored point count, which can differ from the records in memory when data is not loaded.
     */
    public @Override long getCount() {
        return depth;
    }

    /**
     * Only tells whether bytes are held; they may still fail a later checksum test.
     */
    public @Override boolean hasCache() {
        return data!=null;
    }

    public MutablePoint3d getCenter(boolean z) {
        return getStats(z).getCenter();
    }


    /**
     * True only for a set path whose file exists now.
     */
    public @Override boolean isFileAvailable() {
        return !(file == null||!file.toFile().exists());
    }

    /**
     * Loads on the common pool when needed and completes with whether data is then held; otherwise
     * it completes at once with the current state.
     */
    public @Override CompletableFuture<Boolean> loadAsync(){
        if(!hasCache() && isFileAvailable()) {
            return CompletableFuture.runAsync(() -> ensureLoaded()).thenApplyAsync(v->hasCache());
        }
        return CompletableFuture.completedFuture(hasCache());
    }

    /**
     * In SPATIALLY mode tiles sort by descending id, then by ascending sortKey when ids are equal.
     */
    @Override
    public int compareTo(SpatialTile o) {
        int r=-1;
        if(spatialMode==SpatialMode.SPATIALLY){
            r=Long.compare(o.getId(), getId());
            if(r==0){
                return Double.compare(sortKey,o.sortKey);
            }
        }
        return r;
    }

    /**
     * Compares hosts by reference over all entries.
     */
    public boolean isInView(GameHost view){
        return renderEntries.stream().anyMatch(i->i.host==view);
    }

    /**
     * Returns the entry for the same host and state objects, or null when none matches.
     */
    public @TypeUseMarker RenderEntry findEntry(AppState a, GameHost host) {
        Predicate<RenderEntry> filter
        =end-> end != null && end.host == host && end.state==a;

        //try to locate the existing item
        Stream<RenderEntry> st=renderEntries !=null? renderEntries.stream():null;
        return st !=null?st.filter(filter).
                findFirst().orElse(null):null;
    }

    /**
     * Null when there is no entry or the entry has no point group.
     */
    public @TypeUseMarker PointGroup findGroup(AppState a, GameHost host) {
        RenderEntry entry = findEntry(a, host);
        return entry !=null?entry.pointGroup:null;
    }

    /**
     * The smaller of the level-0 scale and 0.05.
     */
    private float getLimitScale() {

        return Math.min((float)((Bounds2)getContext()).getScale(0), MAX_SCALE);
    }

    /**
     * Rebuilds points when there is no entry or the entry reports a change of containment or
     * reference count, then updates or detaches the existing group, or attaches a new one; returns
     * whether the view was changed.
     */
    public synchronized boolean refreshEntry(AppState a, GameHost host, ProgressModel p, short refCount,
                                             Containment c, boolean active, int reduction){
        Bounds2 bounds2 = (Bounds2) getContext();
        //old node
        RenderEntry entry
                = findEntry(a,host);
        PointCloudBuilder existing = entry !=null? entry.points :null;
        //rebuild the points when there is no entry or it needs a refresh
        boolean refreshed =false;
        // Excluded tiles drop their points; partially and fully included tiles are both rebuilt
        // with the state's filter.
        if(entry==null || entry.needsRefresh(c, refCount)) {
                if (c == Containment.EXCLUDED) {
                    existing = null;
                } else{
                    if (c == Containment.PARTIALLY) {
                        existing = buildResult(a.filterFor(this), bounds2.getTransform(), reduction);
                    }
                    if (c == Containment.INCLUDED) {
                        existing = buildResult(a.filterFor(this), bounds2.getTransform(), reduction);
                    }
                }
            //dirty result
            refreshed=true;
        }
        // Only an entry with a point group is updated in place; an entry with just an outline
        // falls through to the checks below.
        if(entry!=null && entry.pointGroup!=null) {
            if(existing!=null) {
                // Without a refresh the group keeps its data and only gets the new view
                // parameters.
                if(refreshed) {
                    entry.pointGroup.applyData(existing);
                }
                float limitScale = getLimitScale();
                entry.pointGroup.setAll(host.getCursorPosition(), (float) host.getViewportWidth(), (float) host.getViewportHeight(),
                        (float) bounds2.getScale(bounds2.getMaxLevel()), limitScale, (int) p.getLimit());
                //update/set the distance from the camera
                entry.pointGroup.setDistance(p.getRate());
                entry.points = existing;
                entry.setContainment(c);
                entry.refCount = refCount;
                return true;
            }else {
                //detach the node entries
                detachEntry(a, host);
                return true;
            }
        }
        //either no group existed, or the tile is excluded
        if(c == Containment.EXCLUDED){
            // False because removing an excluded tile's entry is not a change that needs a new
            // attachment.
            detachEntry(a, host);
            return false;
        }

        //no item in the view, so attach a new node
        if(attachToScene(a,host, p, c, refCount,active,reduction)>0){
            // True only when attaching produced points or an outline.
            return true;
        }

        //no selection change
        return false;
    }

    /**
     * Label built from a fixed prefix and the tile code.
     */
    @Override
    public String describe() {
        return strings[8] +getCode();
    }

    /**
     * Uses the protected bounds constructor, so new tiles get their spacing from the bounds.
     */
    public static Function<BoundingBox2, SpatialTile> factory (){
        return SpatialTile::new;
    }

    /**
     * Post-order sum of point counts: a tile with 100 points and children totalling 30 and 20
     * stores 150; each child's own total is refreshed on the way.
     */
    long computeTotalSize(){
        LongProperty ep=new LongProperty(depth);

        forEachChild(e -> {
            if(e instanceof SpatialTile){
                SpatialTile t = (SpatialTile) e;
                t.computeTotalSize();
                ep.setValue(ep.getValue() + t.getTotalSize());
            }
        });
        totalSize=ep.getValue();
        return totalSize;
    }

    /**
     * A null consumer is ignored; skip is passed straight to the point stream.
     */
    public void forEachItem(Consumer<Point2> consumer, int skip, boolean onlyVisible) {
        if(consumer==null){
            return;
        }
        points(skip,onlyVisible).forEach(consumer);
    }

    public void forEachItems(Consumer<Point2> consumer, boolean onlyVisible) {
        forEachItem(consumer, 1, onlyVisible);
    }

    /**
     * Tiles whose bounds miss the shape are pruned with their subtree; a tile that fails the data
     * or config check is left out, but its children are still visited.
     */
    public void collectChildren(AbstractFeature shape, boolean checkData, boolean checkConfig, Set<SpatialTile> list){
        BoundingBox2 bounds = getStats(true);
        if(!shape.hitTest(bounds,getDocument())){
            return;
        }
        boolean include=true;
        if(checkData && !hasCache()){
            include=false;
        }
        if(checkConfig && !hasConfig()){
            include=false;
        }
        if(include) {
            list.add(this);
        }
        for(int i=0;i<8;i++){
            if(getChild(i)!=null){
                getChild(i).collectChildren(shape, checkData, checkConfig,list);
            }
        }
    }

    /**
     * Links the tile into its parent's slot, then sets the fields; the decoder is set before the
     * byte count because setByteCount divides by the record size.
     */
    public void init(Path file, long fileOffset, long sizeLimit, Node3 parent, byte part, PointDecoder decoder, boolean ignoreBounds){
        if(parent!= null) {
            parent.setChild(part, this);
        }

            //set the position, file, encoder and offset
            setOctant(part);
            // The bounds cache is cleared after the octant and file are set so the next bounds
            // lookup is recomputed.
            this.setFile(file);

            //clear the object bounds cache value
            clearBoundsCache();

            //assign the decoder
            this.setEncoder(decoder);

            setIgnoreBounds(ignoreBounds);
            // A negative offset leaves the byte count and point count unchanged; sizeLimit is cast
            // to int, so values above Integer.MAX_VALUE wrap.
            if(this.setFileOffset(fileOffset)){
                this.setByteCount((int) sizeLimit);
            }
    }

    /**
     * 0 when the pair has no entry or the entry has no point group.
     */
    public long getItemCount(AppState a, GameHost host) {
        Optional<RenderEntry> item=
                Optional.ofNullable(findEntry(a,host));

        int value = item.map(e -> e.pointGroup).map(e -> e.getPointCount()).orElse(0);
        return (long) value;

    }

    /**
     * Gathers tiles along the ray, keeps those whose size is at most maxDistance, groups them by
     * level and returns the groups from deepest to shallowest.
     */
    public List<Set<SpatialTile>> groupByDistance(MutablePoint3d point,
                                                  Vector3Double dir,
                                                  double maxDistance,
                                                  Predicate<Node3> filter){

        Map<Integer,Set<SpatialTile>> groups = new HashMap<>();
        Set<SpatialTile> nodes = new HashSet<>();
        //get the node set
        collectAlongRay(point, dir,filter,nodes);
        //bin by depth
        for(Node3 node:nodes){
            // Compares the tile's point spacing, not its distance, with the limit.
            if(node.getSize()<=maxDistance) {
                int level = node.getLevel();
                Set<SpatialTile> s = groups.get(level);
                if (s == null) {
                    s = new HashSet<>();
                    groups.put(level, s);
                }
                s.add((SpatialTile)node);
            }
        }
        //sort the results by the depth
        List<Set<SpatialTile>> result = new ArrayList<>();
        List<Integer> depths = new ArrayList<>();
        // Each new level is inserted before the first shallower one, so levels met in the order 2,
        // 5, 3 give [5, 3, 2] whatever the map order.
        for(Map.Entry<Integer,Set<SpatialTile>> list:groups.entrySet()){
            //create the entry
            int depth = list.getKey();
            Set<SpatialTile> group = list.getValue();
            if(result.isEmpty()){
                result.add(group);
                depths.add(depth);
                continue;
            }
            //find where the max depth is
            int index=-1;
            for(int j=0; j<depths.size();j++){
                if(depth>depths.get(j)){
                    index=j;
                    break;
                }
            }
            //locate the record
            if(index!=-1) {
                //reversed by depth
                depths.add(index, depth);
                result.add(index,group);
                continue;
            }
            //else its at the bottom of the map (lowest depth)
            depths.add(depth);
            result.add(group);
        }
        return result;
    }

    /**
     * Picks the closest matching point along the view ray over the tiles near it, then releases
     * the data that only the search loaded and returns the point, or null.
     */
    @SneakyThrows
    public Point2 findNearest(Key3 view, Predicate<Node3> indexFilter, Attribute filterAtt, List<AbstractFeature> vs
    , SetMode setMode, List<AbstractFeature> es, Predicate<Point2> filter) {
        Stopwatch fullWatch = new Stopwatch();

        AtomicInteger numSelected=new AtomicInteger(0);

        //combine tile and point filters as we will read to determine which tile to start from
        Predicate<Point2> filter2 = FilterGroup.andFilter(filter, filterAtt, view.filterKey, view.filterValue);

        // The lap timer records the grouping, search and release phases with a 500 ms threshold.
        try(LapTimer timer = new LapTimer(strings[19],5)){
        timer.setThreshold(500);
        //searches all items in the view matrix, for the closest point
        double size=Double.POSITIVE_INFINITY;
        // Mode 2 allows overlaps and also scales the off-axis distance by the distance along the
        // ray.
        boolean allowOverlaps=view.mode==2;

        MutablePoint3d origin=view.bounds.lowerPoint;
        Vector3Double dir=view.bounds.lowerBox;

        // An infinite size lets every tile on the ray through the spacing filter of
        // groupByDistance.
        List<List<SpatialTile>> tileGroups = groupNearby(origin,dir, size, indexFilter);
        timer.addLabel(strings[22]);
        if(CollectionUtil.isEmpty(tileGroups)){
            //no data for the selection
            return null;
        }
        // Collects tiles that loaded data only for this search, so invalidateAll can release them
        // at the end.
        Map<SpatialTile, SpatialTile> selected = new HashMap<>();

        //keeps the best match found by any of the groups
        BestCandidate<ScaledPair> matches = BestCandidate.create();

        // Searches one tile and offers its hit to the shared best match; it returns null when the
        // tile is skipped, finds nothing, or its hit is not accepted.
        Function<SpatialTile, ScaledPair> point_search = p -> {
            //skip tiles that are farther away than a match found already
            if (matches.anyMatch(candidate -> {
                // A tile is skipped when an existing match is closer to the origin than the tile's
                // nearest surface, its centre distance minus its radius.
                double offset = p.getBounds().getRadius();
                double len2 = Geometry2.distanceBetween((Tuple3Double) origin, (Tuple3Double) p.getCenter(true)) - offset;
                double len = Geometry2.distanceBetween((Tuple3Double) origin, (Tuple3Double) candidate.first().toPoint3d());
                return len < len2;
            })) {
                return null;
            }
            Point2 found = p.pickAt(origin, dir, view.length, view.threshold, PickDefaults.SEARCH_IGNORE, allowOverlaps,
                    selected, vs, setMode, es, filter2);
            numSelected.incrementAndGet();
            if (found == null) {
                return null;
            }
            //distance of the point from the view ray
            double dx = found.getX() - origin.x;
            // For a unit-length dir, along is the distance along the ray and offAxis the
            // perpendicular distance: a point at (3,4,0) with dir (1,0,0) gives along 3 and
            // offAxis 4, or 4/3 in overlap mode.
            double dy = found.getY() - origin.y;
            double dz = found.getZ() - origin.z;
            double lengthSquared = dx * dx + dy * dy + dz * dz;
            double along = dx * dir.x + dy * dir.y + dz * dir.z;
            double offAxis = Math.sqrt(lengthSquared - along * along);
            double divisor = allowOverlaps ? along : 1.0;
            ScaledPair next = new ScaledPair(found, p, offAxis / divisor);
            // Matches are ranked by straight-line distance from the origin, not by the scaled
            // off-axis value stored in the pair.
            return matches.offer(next, (Comparator<ScaledPair>) (first, second) -> {
                double firstDistance = Geometry2.distanceBetween((Tuple3Double) origin, (Tuple3Double) first.first().toPoint3d());
                double secondDistance = Geometry2.distanceBetween((Tuple3Double) origin, (Tuple3Double) second.first().toPoint3d());
                return firstDistance < secondDistance ? -1 : firstDistance > secondDistance ? 1 : 0;
            }) ? next : null;
        };

        // Groups run in parallel; within a group tiles are tried nearest first and the stream
        // stops at the first accepted hit; the list is discarded because the result lives in
        // matches.
        tileGroups.parallelStream()
                .map(tileList -> tileList.stream().map(point_search).filter(Objects::nonNull).findFirst().orElse(null))
                .filter(Objects::nonNull).toList();

        // Read only after all groups are done, so it reflects every offered hit.
        ScaledPair best = matches.getBest();
        timer.addLabel(strings[13]);

        //release the data of the tiles loaded for the search
        invalidateAll(selected);
        timer.addLabel(strings[9]);
        // Searches taking over 100 ms are logged with the number of tiles searched.
        if(fullWatch.elapsedMillis()>100){
            Log.LOG.error(strings[16] +fullWatch.elapsedMillis()+strings[6] +numSelected.get()+"");
        }
        return best!=null?best.first():null;
        }
    }

    /**
     * Turns the level groups into lists sorted by ascending distanceTo from the location, dropping
     * empty groups; returns null when no group was found.
     */
    private List<List<SpatialTile>> groupNearby(@TypeUseAnnotation MutablePoint3d loc, @TypeUseAnnotation Vector3Double direction,
                                                double size, Predicate<Node3> filter){
        List<Set<SpatialTile>> tileGroups = groupByDistance(loc,direction, size, filter);
        if(CollectionUtil.isEmpty(tileGroups)){
            return null;
        }

        List<List<SpatialTile>> groups = new ArrayList<>();
        List<List<Double>> dists = new ArrayList<>();
        for(Set<SpatialTile> tiles:tileGroups){
            if(CollectionUtil.isEmpty(tiles)) {
                continue;
            }
            List<SpatialTile> closest = new ArrayList<>();
            List<Double> distances = new ArrayList<>();
            for(SpatialTile tile:tiles) {
                double distance = tile.distanceTo(loc.x, loc.y, loc.z);
                if (closest.isEmpty()) {
                    closest.add(tile);
                    distances.add(distance);
                    continue;
                }
                //find the first node that is farther than this one
                int index = -1;
                // Strict comparison puts a tile after earlier ones at the same distance: distances
                // 4, 1, 4 come out as 1, 4, 4 with the first 4 first.
                for (int j = 0; j < distances.size(); j++) {
                    if (distance < distances.get(j)) {
                        index = j;
                        break;
                    }
                }
                //if there is a farther element, add the node and distance at the respective position
                if (index != -1) {
                    distances.add(index, distance);
                    closest.add(index, tile);
                    continue;
                }
                //otherwise add it at the end of the list
                distances.add(distance);
                closest.add(tile);
            }
            if(!CollectionUtil.isEmpty(closest)) {
                groups.add(closest);
                dists.add(distances);
            }
        }

        return groups;
    }

    /**
     * Collects all points, mapped by the given transform
     */
    public List<Point2> collect2(Function<? super Point2, Point2> transform){
        //return all points
        return collectItemsMapped(1, false, 0, transform, false, false, null, null, null, null, null, null);
    }

    /**
     * Returns null when the tile filter rejects this tile or the point filter matches nothing;
     * points are copied into MutablePoint unless a mapper is given.
     */
    public List<Point2> collectFiltered(Predicate<Point2> filter, Predicate<Node3> tileFilter, Function<? super Point2, Point2> mapper){
        //apply the tile and point filters to the held data
        if (tileFilter != null) {
            //if the tile is filtered, dont process filter against points
            if(!tileFilter.test(this)){
                return null;
            }
        }
        if(filter ==FilterGroup.MATCH_NONE){
            return null;
        }
        PointSource source = this;
            if (filter != null) {
                source = source.filtered(filter);
            }
        if(mapper==null){
            // The default mapper copies each point, so the list does not share point objects with
            // the decoder.
            mapper = q-> new MutablePoint(q);
        }

        Stream<Point2> str=source.points(1,true);

        return str.map(mapper).
                collect(Collectors.toList());
    }


    /**
     * Same as collectItemsMapped with each point copied into a MutablePoint and no release map, so
     * a tile loaded here is released at once.
     */
    public List<Point2> collectItems(int skip, boolean onlyVisible, int bufferSize, boolean includeFiltered, boolean requireVisibleTiles,
                                     GameHost view, List<AbstractFeature> overlaps, SetMode overlayRemap,
                                     List<AbstractFeature> excludes, Predicate<Point2> filter){
        return collectItemsMapped(skip, onlyVisible, bufferSize, MutablePoint::new,
          includeFiltered, requireVisibleTiles,
          view, null, overlaps, overlayRemap, excludes, filter);
    }

    /**
     * Returns the tile's mapped points after overlay, exclusion, point and optional mask filters,
     * or null when the tile is skipped or nothing can match. Only cached tiles are used when
     * either flag is set.
     */
    public List<Point2> collectItemsMapped(int skip, boolean onlyVisible, int bufferSize, Function<? super Point2, Point2> transform, boolean includeFiltered, boolean requireVisibleTiles,
                                     GameHost view, Map<SpatialTile, SpatialTile> cachedSelectionIDs,
                             List<AbstractFeature> overlaps, SetMode overlayRemap, List<AbstractFeature> es,
                                           Predicate<Point2> filter) {
        //without cached data, only proceed when no filtering or view checks are requested
        if((!(includeFiltered) && !(requireVisibleTiles)) || hasCache()){
            // requireVisibleTiles with a view not holding an entry for this tile excludes it.
            if(requireVisibleTiles && !isInView(view)){
                //null for excluded tiles on request
                return null;
            }
            // Recorded before reading so that only data this call caused to be present is released
            // afterwards.
            boolean recache = !(hasCache());

            PointSource result = this;
            //create a tile-level filter for inclusion, exclusion and the point filter
            Predicate<Point2> requestedOverlays
                    = FilterGroup.combinePredicates(
                    overlaps, es,  overlayRemap, filter, getStats(true), getDocument());

            if (requestedOverlays == FilterGroup.MATCH_NONE) {
                return null;
            }
            if (requestedOverlays != null) {
                result = result.filtered(requestedOverlays);
            }
            if(onlyVisible) {
                // The mask test uses bufferSize as the mask argument.
                Predicate<Point2> onlyFilter = dc -> dc.matchesMask(bufferSize);
                result = result.filtered(onlyFilter);
            }

            Stream<Point2> str=result.points(skip,true);
            List<Point2> r = str.map(transform).
                    collect(Collectors.toList());

            // Without a map the data is released at once; with one, the tile is recorded and the
            // caller releases it later, for example through invalidateAll.
            if(recache && cacheEnabled){
                if(cachedSelectionIDs==null){
                    invalidate();
                }else {
                    //add to the tile map
                    cachedSelectionIDs.put(this, this);
                }
            }
            return r;
        }
        //null for excluded tiles on request
        return null;
    }

    /**
     * Same flow as collectItemsMapped, but the only filter is the one the state gives for this
     * tile.
     */
    public List<Point2> collectItemsFor(AppState state, int skip,
                                  Function<? super Point2, Point2> transform,
                                  boolean includeFilteredNodes,
                                  boolean requireVisibleNodes,
                                  GameHost view, Map<SpatialTile, SpatialTile> cachedTiles) {
        //without cached data, only proceed when no filtering or view checks are requested
        if((!(includeFilteredNodes) && !(requireVisibleNodes)) || hasCache()){
            if(requireVisibleNodes && !isInView(view)){
                //null for excluded tiles on request
                return null;
            }
            // Captured before reading, as in collectItemsMapped, to decide the release afterwards.
            boolean recache = !(hasCache());

            PointSource result = this;
            //the state provides the point filter for this tile
            Predicate<Point2> requestedOverlays = state.filterFor(this);

            if (requestedOverlays == FilterGroup.MATCH_NONE) {
                return null;
            }
            if (requestedOverlays != null) {
                result = result.filtered(requestedOverlays);
            }
            Stream<Point2> str=result.points(skip, true);
            List<Point2> r = str.map(transform).
                    collect(Collectors.toList());

            if(recache && cacheEnabled){
                if(cachedTiles==null){
                    invalidate();
                }else {
                    //add to the tile map
                    cachedTiles.put(this, this);
                }
            }
            return r;
        }
        //null for excluded tiles on request
        return null;
    }

    /**
     * Runs pickWithin with the point filter and a tile-level filter built from the overlays and
     * filter items; the same release rule as the collect methods applies.
     */
    public Point2 pickAt(MutablePoint3d point, Vector3Double dir, double len,
                                       double threshold, double searchIgnore,
                                       boolean requireVisibleTiles,
                                       Map<SpatialTile, SpatialTile> cachedSelectionIDs,
                         List<AbstractFeature> overlays, SetMode mode, List<AbstractFeature> filterItems, Predicate<Point2> filter){
        if(filter ==FilterGroup.MATCH_NONE){
            return null;
        }

            // Taken before pickWithin so data that this pick loaded can be released or recorded
            // afterwards.
            boolean recache = !(hasCache());

            Predicate<Point2> tileFilter
                    = FilterGroup.combinePredicates(
                    overlays, filterItems,  mode, null, getStats(true), getDocument());
            if (tileFilter == FilterGroup.MATCH_NONE) {
                //no items for indexer (predicate is used to exclude)
                return null;
            }

            // The point filter and the overlay filter are passed separately, not combined here.
            Point2 nearest = pickWithin(point, dir, len, threshold,searchIgnore, requireVisibleTiles,filter, tileFilter);

            // The tile map from findNearest lands here, so all tiles loaded by one search are
            // released together.
            if(recache && cacheEnabled){
                if(cachedSelectionIDs==null){
                    invalidate();
                }else {
                    //mark the tile for caching too
                    cachedSelectionIDs.put(this, this);
                }
            }
            return nearest;
        }

    /**
     * Moves the view bounds into document space, applies the first matrix, searches with the
     * rebuilt view, and maps a hit through the second matrix when one is given.
     */
    @SneakyThrows
    public Point2 pickWithTransform(Key3 view,
                                        Predicate<Node3> indexFilter,
                                        Matrix4Double transform,
                                        Matrix4Double transform2, List<AbstractFeature> overlaps, SetMode setMode, List<AbstractFeature> es,
                                        Predicate<Point2> filter) {


        Document3 doc = getDocument();
        // The new key keeps every other field of the old view, so only the bounds change.
        ViewBounds b = view.bounds.transformedBy(doc);
        b.transform( transform);

        Key3 newView = new Key3(b,view.length, view.threshold,view.tolerance,view.mode, view.filterKey, view.filterValue, view.flags);

        Point2 selectPoint = null;
        // Any failure in the search is logged and treated as no hit.
        try {
            selectPoint
                    = findNearest(newView, indexFilter, null, overlaps, setMode, es, filter);
        } catch (Exception e) {
            Log.LOG.error(strings[0]);
            Log.LOG.error(Log.stackTrace(e));
        }

        Point2 point=null;
        if (selectPoint != null) {
            //transform the coordinates using the new coords
            if (transform2 != null) {
                // The result is a copy transformed with w = 1, so the found point itself is not
                // changed.
                IntersectionResult v2 = new ValueStyle(selectPoint);
                v2.setPosition( (float)TransformUtil.transformX(v2.getX(),v2.getY(),v2.getZ(),
                        1,transform2), (float)TransformUtil.transformY(v2.getX(),v2.getY(),v2.getZ(),
                        1,transform2), (float)TransformUtil.transformZ(v2.getX(),v2.getY(),v2.getZ(),
                        1,transform2));
                point=v2;
            } else {
                point=selectPoint;
            }
        }
        return point;
    }

    /**
     * Identifies the file region of this tile for resource matching.
     */
    public Key<Path> getKey() {
        return new Key<>(LocationType.GENERIC, getFile(), createRange(), Change.DEFAULT);
    }

    /**
     * Spans from the offset to the offset plus the byte count: offset 1000 with 1600 bytes gives
     * 1000 to 2600; an unset offset starts at -1.
     */
    private RangeValue createRange(){
        return new RangeValue(getFileOffset(), getFileOffset()+getByteCount());
    }

    /**
     * Needs getObservers to have run, since observers starts as null.
     */
    public @Override boolean matches(Holder<? extends Resource> holder) {
        return observers.matches(holder);
    }

    /**
     * The first call creates the validator with the default capacity of 5000; later calls renew it
     * with the same capacity.
     */
    public TimedValidator<Resource> getObservers() {
        if (observers == null) {
            observers = new TimedValidator<Resource>(defaultCapacity);
        } else {
            observers.renew(defaultCapacity);
        }
        return observers;
    }

    /**
     * Builds the combined overlay and point filter, adds the size mask when requested, and hands
     * the result to forEachFiltered, which repeats the cache and view checks.
     */
    public void forEachWithPredicate(Consumer<Point2> consumer, boolean requireMaxSize,
                             int totalSizeLimit, boolean includeFilteredNodes,
                             boolean requireVisibleNodes, GameHost view,
                                     Map<SpatialTile, SpatialTile> cachedTiles, List<AbstractFeature> overlaps, SetMode overlayRemap,
                                     List<AbstractFeature> exludes, Predicate<Point2> filter, boolean onlySummary) {
        //without cached data, only proceed when no filtering or view checks are requested
        if((includeFilteredNodes || requireVisibleNodes) && !(hasCache())){
            return;
        }
            if(requireVisibleNodes && !isInView(view)){
                //skip tiles that are not in the view
                return;
            }

            Predicate<Point2> requestedOverlays = FilterGroup.combinePredicates(overlaps, exludes, overlayRemap, filter, getStats(true), getDocument());
            // The mask test is the first operand of and, so it runs before the overlay predicate.
            if(requireMaxSize) {
                Predicate<Point2> onlyFilter = dc -> dc.matchesMask(totalSizeLimit);
                //combine with the tile predicate
                if(requestedOverlays!=null) {
                    requestedOverlays = onlyFilter.and(requestedOverlays);
                }else {
                    requestedOverlays=onlyFilter;
                }
            }
            // Passes no release map of its own: the caller's map, or null for immediate release.
            forEachFiltered(consumer, requestedOverlays,includeFilteredNodes,requireVisibleNodes,view,cachedTiles, onlySummary);
    }

    /**
     * Feeds every point passing the predicate to the consumer and then releases data this call
     * caused to be present, or records the tile in the given map.
     */
    public void forEachFiltered(Consumer<Point2> consumer,
                             Predicate<Point2> requestedOverlays,boolean includeFilteredNodes,
                             boolean requireVisibleNodes, GameHost view,
                             Map<SpatialTile, SpatialTile> cachedTiles, boolean onlySummary) {
        //without cached data, only proceed when no filtering or view checks are requested
        if((includeFilteredNodes || requireVisibleNodes) && !(hasCache())){
            return;
        }
        if(requireVisibleNodes && !isInView(view)){
            //skip tiles that are not in the view
            return;
        }
        // Taken before reading so only data loaded by this call is released.
        boolean recache = !(hasCache());

        PointSource result=this;
        if (requestedOverlays ==FilterGroup.MATCH_NONE) {
            return;
        }
        if (requestedOverlays != null) {
            result = result.filtered(requestedOverlays);
        }

        // onlySummary is passed as the second argument of points, with a step of 1.
        result.points(1,onlySummary).forEach(consumer);
        if(recache && cacheEnabled){
            if(cachedTiles==null){
                invalidate();
            }else {
                //add to the tile map
                cachedTiles.put(this, this);
            }
        }
    }

    /**
     * Values are used, not keys; null values are skipped and pinned tiles keep their data.
     */
    public static void invalidateAll(@TypeUseAnnotation Map<SpatialTile, SpatialTile> tiles) {
        for(Map.Entry<SpatialTile, SpatialTile> list: tiles.entrySet()){
            SpatialTile t = list.getValue();
            if(t!=null){
                t.invalidate();
            }
        }
    }
}
