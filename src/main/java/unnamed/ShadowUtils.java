package unnamed;

import app.benchmark.CLConstants;
import app.benchmark.ClArray;
import app.benchmark.ClContext;
import app.benchmark.ClKernel;
import app.benchmark.OpenClException;

import app.image.FileImage;
import app.image.FilterType;
import image.ImageBuffer;
import app.image.ResourceCache;
import app.image.Validator;

import annotations2.TypeUseAnnotation;

import geometry.Matrix4;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Base;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;

import com.jogamp.opencl.CLMemory.Mem;

import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jogamp.vecmath.Tuple3d;

public class ShadowUtils {
    public static boolean useDebugLog;
    public static boolean allowInfinite;
    public static final String CACHE_DIR;
    public static final String DATA_DIR;
    public static final String FILE_SUFFIX;
    public static final String KERNEL_NAME;
    public static final String RESULT_NAME;
    private static final int MIN_DEPTH = 0;
    private static final int MAX_DEPTH = 20;
    private static final int MAX_HITS = 2048;
    private static final double UNIT_SCALE = 1.0;
    public static final double SAMPLE_STEP = 0.1;
    public static final double EPSILON_STEP = 0.1;
    private static final double MIN_WEIGHT = 0.01;
    private static final double BASE_RADIUS;
    public static final double HALF_EXTENT = 0.5;
    public static final double MAX_DISTANCE = 10.0;
    private static final int TILE_SIZE = 128;
    private static final int BATCH_COUNT = 10;
    public static final String[] LOG_LABELS;
    public static final int MODE_NEAREST = 0;
    public static final int MODE_FARTHEST = 1;
    private static final String[] STRING_TABLE;

    // Decodes the string table chunk by chunk, then initializes the dependent constants.
    static {
        String[] table = new String[48];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0014';
        int position = -1;
        if (source.isEmpty()) {
            java.util.Arrays.fill(table, "");
            STRING_TABLE = table;
            KERNEL_NAME = STRING_TABLE[23];
            FILE_SUFFIX = STRING_TABLE[35];
            DATA_DIR = STRING_TABLE[3];
            CACHE_DIR = STRING_TABLE[43];
            RESULT_NAME = STRING_TABLE[33];
            useDebugLog = false;
            allowInfinite = true;
            BASE_RADIUS = Geometry2.toRadians(45.0F);
            LOG_LABELS = new String[2];
            LOG_LABELS[0] = STRING_TABLE[28];
            LOG_LABELS[1] = STRING_TABLE[38];
        } else outer: while (true) {
            int key = 80;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                int currentPhase = phase;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int end = charCount;
                char[] buffer = chars;
                int chunkKey = key;
                int checkEnd;
                if (charCount <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (end <= index) {
                            String decoded = new String(buffer).intern();
                            switch (currentPhase) {
                                case 0:
                                    {
                                        table[count++] = decoded;
                                        if ((position += chunkLength) < sourceLength) {
                                            chunkLength = source.charAt(position);
                                            break;
                                        }
                                        STRING_TABLE = table;
                                        KERNEL_NAME = STRING_TABLE[23];
                                        FILE_SUFFIX = STRING_TABLE[35];
                                        DATA_DIR = STRING_TABLE[3];
                                        CACHE_DIR = STRING_TABLE[43];
                                        RESULT_NAME = STRING_TABLE[33];
                                        useDebugLog = false;
                                        allowInfinite = true;
                                        BASE_RADIUS = Geometry2.toRadians(45.0F);
                                        LOG_LABELS = new String[2];
                                        LOG_LABELS[0] = STRING_TABLE[28];
                                        LOG_LABELS[1] = STRING_TABLE[38];
                                        break outer;
                                    }
                                default:
                                    table[count++] = decoded;
                                    if ((position += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(position);
                                        continue outer;
                                    }
                                    source = "";
                                    sourceLength = "".length();
                                    chunkLength = '\u0003';
                                    position = -1;
                                    break;
                            }
                            key = 30;
                            position++;
                            chunk = source.substring(position, position + chunkLength);
                            phase = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int decodeKey = chunkKey;
                    char[] target = buffer;
                    int targetIndex = index;
                    while (true) {
                        char original = target[targetIndex];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 48;
                                break;
                            case 1:
                                mask = 27;
                                break;
                            case 2:
                                mask = 33;
                                break;
                            case 3:
                                mask = 73;
                                break;
                            case 4:
                                mask = 63;
                                break;
                            case 5:
                                mask = 46;
                                break;
                            default:
                                mask = 15;
                                break;
                        }
                        target[targetIndex] = (char) (original ^ (decodeKey ^ mask));
                        index++;
                        if (chunkKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        decodeKey = chunkKey;
                        target = buffer;
                        targetIndex = chunkKey;
                    }
                }
            }
        }
    }

    public static Attribute findNearestHit(MutablePoint3d point, PathKey sourceCtx, Finder finder, boolean includeAlternates) {
        if(point != null && finder != null && finder.getRoot() != null) {
            MutablePoint3d worldPt = AppContext3.resolvePoint(point, sourceCtx, finder.getDocument());
            DoubleProperty minDist = new DoubleProperty(Double.POSITIVE_INFINITY);
            Attribute[] result = {null};
            finder.getRoot().forEach((node) -> {
                Attribute item = node.getValue();
                MutablePoint3d pos = item != null?item.getPosition():null;
                if(pos != null && (includeAlternates || !item.isAlternate())) {
                    double dist = Geometry2.distanceBetween((Tuple3Distance) pos, (Tuple3Distance) worldPt);
                    if(dist < minDist.getValue()) {
                        minDist.setValue(dist);
                        result[0] = item;
                    }
                }

            });
            return result[0];
        } else {
            return null;
        }
    }

    public static void saveDepthImage(float[] depthMap, int w, int h, Path outputPath, ImageFormat format) {
        float minPos = Float.POSITIVE_INFINITY;
        float maxPos = Float.NEGATIVE_INFINITY;
        float minNeg = Float.POSITIVE_INFINITY;
        float maxNeg = Float.NEGATIVE_INFINITY;
        int[] flags = ViewSettings.getStaticIndices();
        int x = 0;
        int columnCheck;
        if(flags != null) {
            columnCheck = 0;
        } else {
            columnCheck = 1;
        }

        while(true) {
            if(columnCheck != 0) {
                if(x >= w) {
                    int minVal = 50;
                    int maxVal = 250;
                    float maxRange = Math.max(maxPos, maxNeg);
                    float minRange = Math.min(minPos, minNeg);
                    float range = maxRange - minRange;
                    float stretch = minVal - maxVal;
                    BufferedImage outImg = new BufferedImage(w, h, 1);
                    int px = 0;
                    int pxCheck;
                    if(flags != null) {
                        pxCheck = 0;
                    } else {
                        pxCheck = 1;
                    }

                    while(true) {
                        if(pxCheck != 0) {
                            if(px >= w) {
                                ImageUtil.write(outImg, outputPath, format);
                                return;
                            }

                            pxCheck = 0;
                            continue;
                        }

                        int py = 0;
                        int pyCheck;
                        if(flags != null) {
                            pyCheck = 0;
                        } else {
                            pyCheck = 1;
                        }

                        while(true) {
                            if(pyCheck != 0) {
                                if(py >= h) {
                                    px++;
                                    pxCheck = 1;
                                    break;
                                }

                                pyCheck = 0;
                                continue;
                            }

                            float intensity = depthMap[py * w + px];
                            if(intensity != 0.0F) {
                                int output = (int)(maxVal + stretch * (Math.abs(intensity) - minRange) / range);
                                outImg.setRGB(px, h - 1 - py, intensity > 0.0F?output << 8:output << 16);
                            }

                            py++;
                            pyCheck = 1;
                        }
                    }
                }

                columnCheck = 0;
                continue;
            }

            int y = 0;
            int rowCheck;
            if(flags != null) {
                rowCheck = 0;
            } else {
                rowCheck = 1;
            }

            while(true) {
                if(rowCheck != 0) {
                    if(y >= h) {
                        x++;
                        columnCheck = 1;
                        break;
                    }

                    rowCheck = 0;
                    continue;
                }

                float intensity = depthMap[y * w + x];
                scan: {
                    if(intensity != 0.0F) {
                        if(intensity > 0.0F) {
                            if(intensity < minPos) {
                                minPos = intensity;
                            }

                            if(!(intensity > maxPos)) {
                                break scan;
                            }

                            maxPos = intensity;
                            if(flags == null) {
                                break scan;
                            }
                        }

                        float scaled = -intensity;
                        if(scaled < minNeg) {
                            minNeg = scaled;
                        }

                        if(scaled > maxNeg) {
                            maxNeg = scaled;
                        }
                    }
                }

                y++;
                rowCheck = 1;
            }
        }
    }

    public static float[] renderShadowMapRegion(Frame2 basisFrame, BoundingBox2 worldBounds, int gridSize, double sampleSpacing, List<SpatialTile> tileList, Matrix4 localTransform, int[] maskOut, BoundingBox3 regionHint, int parallelism) {
        int[] flags = ViewSettings.getStaticIndices();
        if(!BoundingBox2.isValid(worldBounds)) {
            return null;
        }

        int w = gridSize;
        int h = gridSize;
        int area = w * h;
        int minX = 0;
        int minY = 0;
        int maxX = w;
        int maxY = h;
        if(regionHint != null) {
            minX = Math.min(Math.max((int)Math.round(regionHint.getMin().x), 0), w);
            minY = Math.min(Math.max((int)Math.round(regionHint.getMin().y), 0), h);
            maxX = Math.min(Math.max((int)Math.round(regionHint.getMax().x), 0), w);
            maxY = Math.min(Math.max((int)Math.round(regionHint.getMax().y), 0), h);
        }

        ShadowGrid grid = new ShadowGrid(basisFrame, gridSize, gridSize, sampleSpacing);
        double unitsPerPx = grid.getFocalLength();
        double unitsPerPx2 = grid.getPixelSize();
        Vector3Double viewVec = basisFrame.getForward();
        Vector3Double upVec = basisFrame.getUp();
        Vector3Double rightVec = viewVec;
        Vector3Double forwardVec = basisFrame.getRight();
        MutablePoint3d camPos = basisFrame.getOrigin();
        boolean renderToFront = true;
        boolean castRays = true;
        float minDepth = 0.02F;
        Function<Point2, Point2> creator = maskOut != null?MutablePoint::new:Node2::new;
        float[] depthMap = new float[area];
        if(!CollectionUtil.isEmpty(tileList) && renderToFront) {
            Log.LOG.debug(STRING_TABLE[11] + tileList.size());
            Iterator tileIterator = tileList.iterator();
            int tileCheck;
            if(flags != null) {
                tileCheck = 0;
            } else {
                tileCheck = 1;
            }

            tiles: while(true) {
                if(tileCheck == 0) {
                    List points = ((SpatialTile)tileIterator.next()).collect(creator);
                    if(CollectionUtil.isEmpty(points) && flags == null) {
                        tileCheck = 1;
                        continue;
                    }

                    int pointCount = 0;
                    Iterator pointIterator = points.iterator();
                    int pointCheck;
                    if(flags != null) {
                        pointCheck = 0;
                    } else {
                        pointCheck = 1;
                    }

                    points: while(true) {
                        if(pointCheck != 0) {
                            if(!pointIterator.hasNext()) {
                                tileCheck = 1;
                                continue tiles;
                            }

                            pointCheck = 0;
                            continue;
                        }

                        Point2 pt = (Point2)pointIterator.next();
                        pointCount++;
                        if(pointCount % parallelism != 0 && flags == null) {
                            pointCheck = 1;
                            continue;
                        }

                        MutablePoint3d lateral = TransformUtil.transformPoint(pt.toPoint3d(), localTransform);
                        double depth = basisFrame.depthOf(lateral);
                        if(depth > -0.01 && flags == null) {
                            pointCheck = 1;
                            continue;
                        }

                        double x = basisFrame.projectX((Tuple3Base) lateral);
                        double y = basisFrame.projectY(lateral);
                        MutablePoint3d ptLocal = Geometry2.mapPoint(x, y, depth, 0.0, 0.0, -1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0);
                        if(ptLocal == null && flags == null) {
                            pointCheck = 1;
                            continue;
                        }

                        int cx = (int)Math.round(0.5F * w + ptLocal.x / unitsPerPx2);
                        int cy = (int)Math.round(0.5F * h - ptLocal.y / unitsPerPx2);
                        if(cx >= minX && cx < maxX && cy >= minY && cy < maxY) {
                            float radial = (float)Math.sqrt(x * x + y * y + depth * depth);
                            int pixelRadius = (int)Math.max(minDepth / radial * unitsPerPx, 1.0);
                            int halfRadius = pixelRadius == 1?0:pixelRadius / 2;
                            if(halfRadius < 1) {
                                halfRadius = 1;
                            }

                            int dx = -halfRadius;
                            int dxCheck;
                            if(flags != null) {
                                dxCheck = 0;
                            } else {
                                dxCheck = 1;
                            }

                            while(true) {
                                if(dxCheck != 0) {
                                    if(dx > halfRadius) {
                                        pointCheck = 1;
                                        continue points;
                                    }

                                    dxCheck = 0;
                                    continue;
                                }

                                int column = cx + dx;
                                if(column >= minX && (column < maxX || flags != null)) {
                                    int dy = -halfRadius;
                                    int dyCheck;
                                    if(flags != null) {
                                        dyCheck = 0;
                                    } else {
                                        dyCheck = 1;
                                    }

                                    while(true) {
                                        if(dyCheck != 0) {
                                            if(dy > halfRadius) {
                                                break;
                                            }

                                            dyCheck = 0;
                                        } else {
                                            int row = cy + dy;
                                            if(row >= minY && (row < maxY || flags != null)) {
                                                int cell = row * w + column;
                                                float current = depthMap[cell];
                                                if(current == 0.0F || radial < current) {
                                                    depthMap[cell] = radial;
                                                    if(maskOut != null) {
                                                        maskOut[cell] = pt.getStyle();
                                                    }
                                                }
                                            }

                                            dy++;
                                            dyCheck = 1;
                                        }
                                    }
                                }

                                dx++;
                                dxCheck = 1;
                            }
                        }

                        pointCheck = 1;
                    }
                }

                if(!tileIterator.hasNext()) {
                    break;
                }

                tileCheck = 0;
            }
        }

        if(!castRays) {
            return depthMap;
        }

        float[] evaluated = new float[area];
        int column = minX;
        int columnCheck;
        if(flags != null) {
            columnCheck = 0;
        } else {
            columnCheck = 1;
        }

        while(true) {
            if(columnCheck != 0) {
                if(column >= maxX) {
                    return evaluated;
                }

                columnCheck = 0;
                continue;
            }

            int row = minY;
            int rowCheck;
            if(flags != null) {
                rowCheck = 0;
            } else {
                rowCheck = 1;
            }

            while(true) {
                if(rowCheck != 0) {
                    if(row >= maxY) {
                        column++;
                        columnCheck = 1;
                        break;
                    }

                    rowCheck = 0;
                    continue;
                }

                int cell = row * w + column;
                double localX = (-0.5F * w + column + 0.5F) * unitsPerPx2;
                double localY = -(-0.5F * h + row + 0.5F) * unitsPerPx2;
                Vector3Double v = new Vector3Double(-upVec.x, -upVec.y, -upVec.z);
                v.x += localX * forwardVec.x + localY * rightVec.x;
                v.y += localX * forwardVec.y + localY * rightVec.y;
                v.z += localX * forwardVec.z + localY * rightVec.z;
                v.normalize();
                Point2 worldHit = worldBounds.pick(camPos, v);
                if(worldHit != null || flags != null) {
                    float distSq = (float)Geometry2.distance((Tuple3Base) camPos, (Tuple3Base) worldHit.toPoint3d());
                    float currentBest = depthMap[cell];
                    if(currentBest == 0.0F || distSq < currentBest + 0.1) {
                        evaluated[cell] = distSq;
                    }
                }

                row++;
                rowCheck = 1;
            }
        }
    }

    public static float[] renderShadowMapCl(Frame2 basisFrame, BoundingBox2 worldBounds, int gridSize, double sampleSpacing, List<SpatialTile> tileList, Matrix4 localTransform) {
        try {
            int[] flags = ViewSettings.getStaticIndices();
            try {
                if(false) {
                    throw (OpenClException) null;
                }

                if(!BoundingBox2.isValid(worldBounds)) {
                    return null;
                }
            } catch (OpenClException caught) {
                throw propagate(caught);
            }

            int w = gridSize;
            int h = gridSize;
            int area = w * h;
            Vector3Double forward = basisFrame.getForward();
            MutablePoint3d camPos = basisFrame.getOrigin();
            Vector3Double down = new Vector3Double(basisFrame.getUp());
            down.negate();
            ClContext context = ClContext.getInstance();
            ClArray outputBuffer;

            try {
                outputBuffer = context.createBuffer(area, CLConstants.CL_FLOAT, 1, new Mem[]{Mem.READ_WRITE});
            } catch (OpenClException caught) {
                Log.LOG.error(STRING_TABLE[45]);
                Log.LOG.error(Log.stackTraceOf(caught));
                return null;
            }

            context.track(outputBuffer);
            context.define(STRING_TABLE[9], "");
            Path kernelPath = Paths.get(STRING_TABLE[19], new String[]{STRING_TABLE[41], STRING_TABLE[2], STRING_TABLE[10]}).toAbsolutePath();
            context.addSource(kernelPath);
            kernelPath = Paths.get(STRING_TABLE[1], new String[]{STRING_TABLE[13], STRING_TABLE[30], STRING_TABLE[31]}).toAbsolutePath();
            context.addSource(kernelPath);
            kernelPath = Paths.get(STRING_TABLE[1], new String[]{STRING_TABLE[13], STRING_TABLE[30], STRING_TABLE[42]}).toAbsolutePath();
            context.addSource(kernelPath);
            context.build(STRING_TABLE[24]);
            float[] depthMap = new float[area];
            if(!CollectionUtil.isEmpty(tileList)) {
                boolean matrixReady = false;
                ClArray matrixBuffer = null;

                try {
                    matrixBuffer = context.createBuffer(33, CLConstants.CL_FLOAT, 1, new Mem[]{Mem.READ_ONLY});
                    FloatBuffer mat = (FloatBuffer)matrixBuffer.getBuffer();
                    mat.rewind();
                    ClContext.fillMatrix(mat, localTransform);
                    matrixReady = true;
                } catch (Exception ex) {
                    Log.LOG.error(STRING_TABLE[16]);
                    Log.LOG.error(Log.stackTraceOf(ex));
                }

                if(matrixReady) {
                    Iterator tileIterator = tileList.iterator();
                    int tileCheck;
                    if(flags != null) {
                        tileCheck = 0;
                    } else {
                        tileCheck = 1;
                    }

                    while(true) {
                        if(tileCheck != 0) {
                            if(!tileIterator.hasNext()) {
                                break;
                            }

                            tileCheck = 0;
                        } else {
                            SpatialTile traceProcess = (SpatialTile)tileIterator.next();
                            FileImage tileImage = ResourceCache.stats.getOrCreate(traceProcess);
                            Integer lockCount = 1;
                            ImageBuffer observedTiles = tileImage.getImageBuffer();
                            if(observedTiles == null) {
                                Log.LOG.error(STRING_TABLE[34]);
                                if(flags == null) {
                                    tileCheck = 1;
                                    continue;
                                }
                            }

                            Validator validator = Validator.weakRef(lockCount);
                            tileImage.addObserver(validator);
                            observedTiles.bind(traceProcess);
                            ClArray photonCount = observedTiles.build();

                            try {
                                if(!context.write(photonCount, true)) {
                                    Log.LOG.error(STRING_TABLE[5]);
                                    if(flags == null) {
                                        tileCheck = 1;
                                        continue;
                                    }
                                }
                            } catch (OpenClException caught) {
                                throw propagate(caught);
                            }

                            int numPhotons = traceProcess.getDepth();
                            ClKernel traceKernel = context.createKernel(STRING_TABLE[37]);
                            int argIndex = 0;

                            try {
                                ClArray indexBuffer = context.allocate(numPhotons, CLConstants.CL_INT, 1, new Mem[]{Mem.READ_WRITE});
                                context.track(indexBuffer);
                                ClArray depthBuffer = context.createBuffer(numPhotons, CLConstants.CL_FLOAT, 1, new Mem[]{Mem.READ_WRITE});
                                context.track(depthBuffer);
                                traceKernel.reset();
                                traceKernel.setArg(argIndex++, photonCount);
                                traceKernel.setArg(argIndex++, numPhotons);
                                traceKernel.setArg(argIndex++, matrixBuffer);
                                traceKernel.setArg(argIndex++, indexBuffer);
                                traceKernel.setArg(argIndex++, depthBuffer);
                                traceKernel.setArg(argIndex++, w);
                                traceKernel.setArg(argIndex++, h);
                                traceKernel.setArg(argIndex++, (float)sampleSpacing);
                                traceKernel.setArg(argIndex++, 0.01F);
                                traceKernel.setArg(argIndex++, (float)camPos.x);
                                traceKernel.setArg(argIndex++, (float)camPos.y);
                                traceKernel.setArg(argIndex++, (float)camPos.z);
                                traceKernel.setArg(argIndex++, (float)down.x);
                                traceKernel.setArg(argIndex++, (float)down.y);
                                traceKernel.setArg(argIndex++, (float)down.z);
                                traceKernel.setArg(argIndex++, (float)forward.x);
                                traceKernel.setArg(argIndex++, (float)forward.y);
                                traceKernel.setArg(argIndex++, (float)forward.z);
                                int suggestedSize = context.suggestGroupSize(traceKernel, area);
                                traceKernel.setRange(0, area, Math.min(traceKernel.getMaxWorkGroupSize(), suggestedSize));
                                context.readBack(indexBuffer, true);
                                context.readBack(depthBuffer, true);
                                IntBuffer vec1 = (IntBuffer)indexBuffer.getBuffer();
                                FloatBuffer vec2 = (FloatBuffer)depthBuffer.getBuffer();
                                int photon = 0;
                                int photonCheck;
                                if(flags != null) {
                                    photonCheck = 0;
                                } else {
                                    photonCheck = 1;
                                }

                                while(true) {
                                    if(photonCheck != 0) {
                                        if(photon >= numPhotons) {
                                            context.free(indexBuffer);
                                            context.free(depthBuffer);
                                            break;
                                        }

                                        photonCheck = 0;
                                    } else {
                                        int target = vec1.get(photon);
                                        update: {
                                            if(target != 0) {
                                                float depth = vec2.get(photon);
                                                OpenClException failure;
                                                fail: {
                                                    try {
                                                        if(false) {
                                                            throw (OpenClException) null;
                                                        }

                                                        if(depthMap[target] != 0.0F) {
                                                            try {
                                                                if(false) {
                                                                    throw (OpenClException) null;
                                                                }

                                                                if(!(depth < depthMap[target])) {
                                                                    break update;
                                                                }
                                                            } catch (OpenClException caught) {
                                                                failure = caught;
                                                                break fail;
                                                            }
                                                        }
                                                    } catch (OpenClException caught) {
                                                        try {
                                                            throw propagate(caught);
                                                        } catch (OpenClException rethrown) {
                                                            failure = rethrown;
                                                            break fail;
                                                        }
                                                    }

                                                    try {
                                                        if(false) {
                                                            throw (OpenClException) null;
                                                        }

                                                        depthMap[target] = depth;
                                                        break update;
                                                    } catch (OpenClException caught) {
                                                        failure = caught;
                                                    }
                                                }

                                                throw propagate(failure);
                                            }
                                        }

                                        photon++;
                                        photonCheck = 1;
                                    }
                                }
                            } catch (Exception ex) {
                                Log.LOG.error(STRING_TABLE[29] + ex.getMessage() + "\n" + Log.stackTraceOf(ex));
                            }

                            tileImage.addObserver((Validator) traceProcess.getObservers());
                            tileImage.removeObserver(validator);
                            tileCheck = 1;
                        }
                    }
                }

                context.free(matrixBuffer);
            }

            ClKernel depthKernel = context.createKernel(STRING_TABLE[25]);
            boolean argsSet = false;
            int argIndex = 0;

            try {
                depthKernel.reset();
                depthKernel.setArg(argIndex++, outputBuffer);
                depthKernel.setArg(argIndex++, w);
                depthKernel.setArg(argIndex++, h);
                depthKernel.setArg(argIndex++, (float)sampleSpacing);
                depthKernel.setArg(argIndex++, (float)camPos.x);
                depthKernel.setArg(argIndex++, (float)camPos.y);
                depthKernel.setArg(argIndex++, (float)camPos.z);
                depthKernel.setArg(argIndex++, (float)down.x);
                depthKernel.setArg(argIndex++, (float)down.y);
                depthKernel.setArg(argIndex++, (float)down.z);
                depthKernel.setArg(argIndex++, (float)forward.x);
                depthKernel.setArg(argIndex++, (float)forward.y);
                depthKernel.setArg(argIndex++, (float)forward.z);
                depthKernel.setArg(argIndex++, (float)worldBounds.getMin().x);
                depthKernel.setArg(argIndex++, (float)worldBounds.getMin().y);
                depthKernel.setArg(argIndex++, (float)worldBounds.getMin().z);
                depthKernel.setArg(argIndex++, (float)worldBounds.getMax().x);
                depthKernel.setArg(argIndex++, (float)worldBounds.getMax().y);
                depthKernel.setArg(argIndex++, (float)worldBounds.getMax().z);
                argsSet = true;
            } catch (Exception ex) {
                Log.LOG.error(STRING_TABLE[20] + ex.getMessage() + "\n" + Log.stackTraceOf(ex));
            }

            if(!argsSet) {
                context.free(outputBuffer);
                context.close();
                return null;
            }

            int suggestedSize = context.suggestGroupSize(depthKernel, area);
            int groupSize = Math.min(depthKernel.getMaxWorkGroupSize(), suggestedSize);
            boolean rangeSet = false;

            try {
                depthKernel.setRange(0, area, groupSize);
                context.readBack(outputBuffer, true);
                rangeSet = true;
            } catch (Exception ex) {
                Log.LOG.error(STRING_TABLE[0] + ex.getMessage() + "\n" + Log.stackTraceOf(ex));
            }

            if(!rangeSet) {
                context.free(outputBuffer);
                context.close();
                return null;
            }

            FloatBuffer output = (FloatBuffer)outputBuffer.getBuffer();
            float[] result = new float[area];
            output.get(result);
            int index = 0;
            int indexCheck;
            if(flags != null) {
                indexCheck = 0;
            } else {
                indexCheck = 1;
            }

            while(true) {
                if(indexCheck != 0) {
                    if(index >= area) {
                        context.free(outputBuffer);
                        context.close();
                        return result;
                    }

                    indexCheck = 0;
                    continue;
                }

                float splatDepth = depthMap[index];
                float rayDepth = result[index];
                filter: {
                    if(rayDepth != 0.0F) {
                        OpenClException failure;
                        try {
                            try {
                                if(false) {
                                    throw (OpenClException) null;
                                }

                                // Rays that land behind the splatted depth are occluded.
                                if(splatDepth == 0.0F && flags == null || !(rayDepth > splatDepth + 0.1)) {
                                    break filter;
                                }
                            } catch (OpenClException caught) {
                                throw propagate(caught);
                            }
                        } catch (OpenClException caught) {
                            try {
                                throw propagate(caught);
                            } catch (OpenClException rethrown) {
                                failure = rethrown;
                                throw propagate(failure);
                            }
                        }

                        try {
                            if(false) {
                                throw (OpenClException) null;
                            }

                            result[index] = 0.0F;
                            break filter;
                        } catch (OpenClException caught) {
                            failure = caught;
                        }

                        throw propagate(failure);
                    }
                }

                index++;
                indexCheck = 1;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static float[] traceFromGeometry(MutablePoint3d observer, Document2 document, double observerRadius, int gridResolution, AppState appState, boolean useGpu, int[] resultMask, boolean hasMaskCond, int maskCount) {
        BoundingBox2 nativeBounds = document.getBounds();
        Matrix4 nativeTransform = document.getTransform();
        return traceShadowSeries(observer, nativeBounds, nativeTransform, observerRadius, gridResolution, appState, useGpu, resultMask, hasMaskCond, maskCount);
    }

    public static float[] traceShadowSeries(MutablePoint3d observer, BoundingBox2 boundingArea, Matrix4 toNativeSpace, double sampleSpacing, int gridResolution, AppState appState, boolean useGpu, int[] resultMask, boolean hasMaskCond, int maskCount) {
        int[] flags = ViewSettings.getStaticIndices();
        if(!BoundingBox2.isValid(boundingArea)) {
            return null;
        }

        BoundingBox2 area = new BoundingBox2();
        area.set(boundingArea);
        Matrix4 viewMatrix = null;
        double invScale = 1.0;
        if(toNativeSpace != null) {
            viewMatrix = new Matrix4(toNativeSpace);
            viewMatrix.invert();
            invScale = toNativeSpace.getScale();
        }

        MutablePoint3d observerLocal = TransformUtil.transformPoint(observer, viewMatrix);
        double distMeters = invScale * area.distanceTo((Tuple3Base) observerLocal);
        if(distMeters > sampleSpacing) {
            return null;
        }

        Vector3Double shadowDirRaw = Geometry2.vectorBetween(observerLocal, area.getCenter());
        if(shadowDirRaw == null) {
            return null;
        }

        Vector3Double areaHitDir = TransformUtil.transformVector(shadowDirRaw, toNativeSpace);
        areaHitDir.normalize();
        Vector3Double shadowDirLocal = new Vector3Double(shadowDirRaw);
        shadowDirLocal.negate();
        Frame2 shadowFrame = new Frame2();
        shadowFrame.setOrigin((Tuple3d) observerLocal);
        Vector3Double upHint = Geometry2.cross(Geometry2.zeroVector(), shadowDirLocal);
        if(upHint.length() > Config.LENGTH_EPS) {
            upHint.normalize();
            shadowFrame.setBasis(upHint, Geometry2.cross(shadowDirLocal, upHint), false, false);
            if(flags != null) {
                shadowFrame.setForward((Vector3Base) shadowDirLocal, false);
            }
        } else {
            shadowFrame.setForward((Vector3Base) shadowDirLocal, false);
        }

        Vector3Double worldShadowDir = TransformUtil.transformVector(shadowFrame.getForward(), toNativeSpace);
        double adaptiveRange = distMeters + invScale * (invScale * area.getRadius());
        MutablePoint3f[] corners = area.getCorners();
        BoundingBox3 approxRegion = new BoundingBox3();
        int cornerCount = corners.length;
        int cornerIndex = 0;
        int cornerCheck;
        if(flags != null) {
            cornerCheck = 0;
        } else {
            cornerCheck = 1;
        }

        while(true) {
            if(cornerCheck != 0) {
                if(cornerIndex < cornerCount) {
                    cornerCheck = 0;
                    continue;
                }
            } else {
                MutablePoint3f pt = corners[cornerIndex];
                double x = shadowFrame.projectX((Tuple3Base) pt);
                double y = shadowFrame.projectY(pt);
                double z = shadowFrame.depthOf(pt);
                if(!(z > -0.01)) {
                    MutablePoint3d ptLocal = Geometry2.mapPoint(x, y, z, 0.0, 0.0, -1.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0);
                    approxRegion.extend(ptLocal.x, ptLocal.y);
                    cornerIndex++;
                    cornerCheck = 1;
                    continue;
                }

                approxRegion = null;
            }

            break;
        }

        double viewWidth = BASE_RADIUS;
        double viewHeight = BASE_RADIUS;
        int width = gridResolution;
        int height = gridResolution;
        if(BoundingBox3.isUsable(approxRegion)) {
            ShadowGrid uvGrid = new ShadowGrid(shadowFrame, gridResolution, gridResolution, BASE_RADIUS);
            double allowedRadius = uvGrid.getMaxExtent();
            double xExtent = approxRegion.getWidth();
            double yExtent = approxRegion.getHeight();
            double xRadius = Math.min(xExtent, allowedRadius);
            width = uvGrid.toPixels(xRadius);
            double yRadius = Math.min(yExtent, allowedRadius);
            height = uvGrid.toPixels(yRadius);
            viewWidth = uvGrid.toUnits(xRadius);
            viewHeight = uvGrid.toUnits(yRadius);
        }

        if(hasMaskCond && width * height < maskCount) {
            return null;
        }

        if(width != gridResolution || height != gridResolution) {
            Log.LOG.debug(STRING_TABLE[12] + width);
        }

        List samplePods = collectNearbyBodies(appState, observer, areaHitDir, worldShadowDir, viewWidth, viewHeight, width);
        List tiles = new ArrayList<>();
        if(!CollectionUtil.isEmpty(samplePods)) {
            long tileBudget = 2000000L;
            long tileCount = 0L;
            Iterator podIterator = samplePods.iterator();
            int podCheck;
            if(flags != null) {
                podCheck = 0;
            } else {
                podCheck = 1;
            }

            while(true) {
                if(podCheck != 0) {
                    if(!podIterator.hasNext()) {
                        break;
                    }

                    podCheck = 0;
                } else {
                    SamplePoint samplePod = (SamplePoint)podIterator.next();
                    long tileDepth = samplePod.getTile().getDepth();
                    if(tileCount + tileDepth > tileBudget && flags == null) {
                        break;
                    }

                    SpatialTile tile = samplePod.getTile();
                    BoundingBox2 tileBounds = tile.getStats(true);
                    if(BoundingBox2.isValid(tileBounds)) {
                        double tileRadius = invScale * Geometry2.toRadiansScale * 0.5 * tileBounds.getMaxSide();
                        if(Geometry2.distance((Tuple3Base) observer, (Tuple3Base) tileBounds.getCenter()) - tileRadius < adaptiveRange) {
                            tileCount += tileDepth;
                            tiles.add(tile);
                            podCheck = 1;
                            continue;
                        }

                        podCheck = 1;
                        continue;
                    }

                    podCheck = 1;
                }
            }
        }

        BoundingBox3 rect = new BoundingBox3();
        rect.extend(0.5 * gridResolution - 0.5 * width, 0.5 * gridResolution - 0.5 * height);
        rect.extend(0.5 * gridResolution + 0.5 * width, 0.5 * gridResolution + 0.5 * height);
        return useGpu?renderShadowMapCl(shadowFrame, area, gridResolution, BASE_RADIUS, tiles, viewMatrix):renderShadowMapRegion(shadowFrame, area, gridResolution, BASE_RADIUS, tiles, viewMatrix, resultMask, rect, 10);
    }

    public static List<SamplePoint> collectNearbyBodies(AppState appState, MutablePoint3d observer, Vector3Double direction, Vector3Double viewVector, double viewWidth, double viewHeight, int pixelCount) {
        try {
            try {
                if(appState == null) {
                    return null;
                }
            } catch (Exception caught) {
                throw propagate(caught);
            }

            PerspectiveFrustum frustum = new PerspectiveFrustum(observer, direction, viewVector, 0.5 * viewWidth, 0.5 * viewHeight, 0.0, Double.POSITIVE_INFINITY);
            double sizeAtDistanceOne = PerspectiveFrustum.pixelSizeFor(viewWidth, pixelCount);
            DefaultValues est = new DefaultValues(0, 20);
            Mapper mapper = appState.adaptFilter(new ImportanceBehavior(frustum, appState.getTargetPath(), sizeAtDistanceOne, est, CullingMode.PROJECT_BB_BERNARD, null));
            ArrayList sortedPods = new ArrayList<>(MAX_HITS);
            double minScreenFactor = 1.0;
            Predicate action = (Predicate<SpatialTile>) (node) -> {
                if(node.getSize() > 1.0) {
                    return true;
                }

                if(SpatialMath.measure(observer, node).getDistance() < minScreenFactor * sizeAtDistanceOne) {
                    return false;
                }

                SamplePoint sample = mapper.map(node);
                if(sample == null) {
                    return false;
                }

                sample.attachTo(appState);
                View3D.addLimited(sortedPods, sample, MAX_HITS);
                return true;
            };

            try {
                appState.getTree().traverse(null, action, est, false);
            } catch (Exception ex) {
                Log.LOG.error(STRING_TABLE[8]);
                Log.LOG.error(Log.stackTraceOf(ex));
            }

            return sortedPods;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static Attribute[] renderHitImages(List<Attribute> hitList, BoundingBox2 queryBounds, Matrix4 localTransform, PathKey canonicalPath, Path outputDir, String filePrefix, @TypeUseAnnotation Log2 logger) {
        int[] flags = ViewSettings.getStaticIndices();
        if(!CollectionUtil.isEmpty(hitList) && BoundingBox2.isValid(queryBounds)) {
            Document3 document = hitList.get(0).getDocument();
            Bounds2 contextBounds = canonicalPath.getBounds();
            AppState appState = contextBounds != null?new AppState(contextBounds, STRING_TABLE[40]):null;
            int mapSize = 16384;
            int[] bestPixels = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};
            Attribute[] hitArray = new Attribute[2];
            double invScale = 1.0;
            if(localTransform != null) {
                new Matrix4(localTransform).invert();
                invScale = localTransform.getScale();
            }

            if(invScale * queryBounds.getMaxSide() < 0.5) {
                return findClosestHit(hitList, AppContext3.resolvePoint(TransformUtil.transformPoint(queryBounds.getCenter(), localTransform), canonicalPath, document));
            }

            List sortedHits = new ArrayList<>();
            List sortedDistances = new ArrayList<>();
            MutablePoint3d center = TransformUtil.transformPoint(queryBounds.getCenter(), localTransform);
            Iterator hitIterator = hitList.iterator();
            int hitCheck;
            if(flags != null) {
                hitCheck = 0;
            } else {
                hitCheck = 1;
            }

            while(true) {
                if(hitCheck != 0) {
                    if(!hitIterator.hasNext()) {
                        int endIndex = sortedHits.size();
                        boolean[] usedHits = new boolean[endIndex];
                        int startIndex = 0;
                        int indexCheck;
                        if(flags != null) {
                            indexCheck = 0;
                        } else {
                            indexCheck = 1;
                        }

                        while(true) {
                            if(indexCheck != 0) {
                                if(startIndex >= endIndex) {
                                    String label1 = hitArray[0] == null?"":hitArray[0].getName();
                                    String label2 = hitArray[1] == null?"":hitArray[1].getName();
                                    Log.info(STRING_TABLE[17] + label1 + STRING_TABLE[22] + label2);
                                    return hitArray;
                                }

                                indexCheck = 0;
                                continue;
                            }

                            logger.setStatus(String.format(STRING_TABLE[15], Integer.valueOf(startIndex + 1), Integer.valueOf(endIndex), canonicalPath.getLabel()));
                            logger.setProgress(Float.valueOf(100.0F * (startIndex + 1.0F) / endIndex));
                            Attribute hit = (Attribute)sortedHits.get(startIndex);
                            if(!usedHits[startIndex] || flags != null) {
                                MutablePoint3d hitPoint = AppContext3.mapToPath(hit.getPosition(), document, canonicalPath);
                                int[] styleMask = new int[16384];
                                float[] shadowMap = traceShadowSeries(hitPoint, queryBounds, localTransform, 10.0, 128, appState, false, styleMask, true, bestPixels[hit.isAlternate()?1:0]);
                                if(shadowMap != null || flags != null) {
                                    int matArea = 0;
                                    int pixel = 0;
                                    int pixelCheck;
                                    if(flags != null) {
                                        pixelCheck = 0;
                                    } else {
                                        pixelCheck = 1;
                                    }

                                    while(true) {
                                        if(pixelCheck != 0) {
                                            if(pixel >= mapSize) {
                                                String hitName = hit.getName();
                                                Log.info(STRING_TABLE[39] + hitName + STRING_TABLE[6] + startIndex + STRING_TABLE[46] + endIndex + STRING_TABLE[32] + matArea + STRING_TABLE[14]);
                                                Attribute[] bestHits = new Attribute[2];
                                                bestHits[0] = hit.isAlternate()?hit.getPrimary():hit;
                                                bestHits[1] = hit.isAlternate()?hit:null;
                                                int slot = 0;
                                                int slotCheck;
                                                if(flags != null) {
                                                    slotCheck = 0;
                                                } else {
                                                    slotCheck = 1;
                                                }

                                                while(true) {
                                                    if(slotCheck != 0) {
                                                        if(slot >= bestHits.length) {
                                                            if(outputDir != null) {
                                                                ImageFormat mask = ImageFormat.JPG;
                                                                int orderSize = hit.getIdentifier();
                                                                String orderPath = String.valueOf(mask);
                                                                saveDepthImage(shadowMap, 128, 128, outputDir.resolve(filePrefix + STRING_TABLE[36] + orderSize + "" + matArea + STRING_TABLE[18] + orderPath), mask);
                                                                if(styleMask != null) {
                                                                    ImageUtil.writeIndexed(styleMask, 1, 128, 128, outputDir, filePrefix + STRING_TABLE[21] + hit.getIdentifier(), false);
                                                                }
                                                            }

                                                            break;
                                                        }

                                                        slotCheck = 0;
                                                    } else {
                                                        Attribute possibleHit = bestHits[slot];
                                                        if(possibleHit != null || flags != null) {
                                                            if(matArea > bestPixels[slot]) {
                                                                bestPixels[slot] = matArea;
                                                                hitArray[slot] = possibleHit;
                                                            }

                                                            int other = 0;
                                                            int otherCheck;
                                                            if(flags != null) {
                                                                otherCheck = 0;
                                                            } else {
                                                                otherCheck = 1;
                                                            }

                                                            while(true) {
                                                                if(otherCheck != 0) {
                                                                    if(other >= endIndex) {
                                                                        break;
                                                                    }

                                                                    otherCheck = 0;
                                                                } else {
                                                                    if(sortedHits.get(other) == possibleHit) {
                                                                        usedHits[other] = true;
                                                                        if(flags == null) {
                                                                            break;
                                                                        }
                                                                    }

                                                                    other++;
                                                                    otherCheck = 1;
                                                                }
                                                            }
                                                        }

                                                        slot++;
                                                        slotCheck = 1;
                                                    }
                                                }

                                                break;
                                            }

                                            pixelCheck = 0;
                                        } else {
                                            if(shadowMap[pixel] != 0.0F) {
                                                matArea++;
                                            }

                                            pixel++;
                                            pixelCheck = 1;
                                        }
                                    }
                                }
                            }

                            startIndex++;
                            indexCheck = 1;
                        }
                    }

                    hitCheck = 0;
                    continue;
                }

                Attribute hit = (Attribute)hitIterator.next();
                double dist = Geometry2.distance((Tuple3Base) AppContext3.mapToPath(hit.getPosition(), document, canonicalPath), (Tuple3Base) center);
                if(sortedDistances.isEmpty()) {
                    sortedDistances.add(Double.valueOf(dist));
                    sortedHits.add(hit);
                    if(flags == null) {
                        hitCheck = 1;
                        continue;
                    }
                }

                int insertionIndex = -1;
                int position = 0;
                int positionCheck;
                if(flags != null) {
                    positionCheck = 0;
                } else {
                    positionCheck = 1;
                }

                while(true) {
                    if(positionCheck == 0) {
                        if(!(dist < (Double)sortedDistances.get(position))) {
                            position++;
                            positionCheck = 1;
                            continue;
                        }

                        insertionIndex = position;
                        if(flags != null) {
                            position++;
                            positionCheck = 1;
                            continue;
                        }
                    } else if(position < sortedDistances.size()) {
                        positionCheck = 0;
                        continue;
                    }

                    if(insertionIndex != -1) {
                        sortedDistances.add(insertionIndex, Double.valueOf(dist));
                        sortedHits.add(insertionIndex, hit);
                        if(flags == null) {
                            hitCheck = 1;
                            break;
                        }
                    }

                    sortedDistances.add(Double.valueOf(dist));
                    sortedHits.add(hit);
                    hitCheck = 1;
                    break;
                }
            }
        }

        return null;
    }

    public static Attribute[] findClosestHit(List<Attribute> taskList, MutablePoint3d point) {
        if(CollectionUtil.isEmpty(taskList)) {
            return null;
        } else {
            List ptWrap = new ArrayList<>();
            ptWrap.add(point);
            float progressTotal = 100.0F / taskList.size();
            List res = assignHitsToRays(taskList, ptWrap, null, progressTotal);
            return !CollectionUtil.isEmpty(res)?(Attribute[])res.get(0):null;
        }
    }

    public static List<Attribute[]> assignHitsToRays(List<Attribute> attributeList, List<MutablePoint3d> requestPoints, @TypeUseAnnotation ProgressTask query, float totalProgress) {
        int[] flags = ViewSettings.getStaticIndices();
        if(!CollectionUtil.isEmpty(attributeList) && !CollectionUtil.isEmpty(requestPoints)) {
            Document3 document = attributeList.get(0).getDocument();
            int numPoints = requestPoints.size();
            int numAttrs = attributeList.size();
            float progressHalf = query != null?query.getStorage().getProgress():0.0F;
            List hitLists = new ArrayList<>();
            List closestDist = new ArrayList<>();
            int slotIndex = 0;
            int slotCheck;
            if(flags != null) {
                slotCheck = 0;
            } else {
                slotCheck = 1;
            }

            while(true) {
                if(slotCheck != 0) {
                    if(slotIndex >= numPoints) {
                        int targetPointCount = 0;
                        Iterator attributeIterator = attributeList.iterator();
                        int hitCheck;
                        if(flags != null) {
                            hitCheck = 0;
                        } else {
                            hitCheck = 1;
                        }

                        while(true) {
                            if(hitCheck != 0) {
                                if(!attributeIterator.hasNext()) {
                                    return hitLists;
                                }

                                hitCheck = 0;
                                continue;
                            }

                            Attribute hit = (Attribute)attributeIterator.next();
                            String statusFormat = STRING_TABLE[7];
                            Object[] statusArgs = new Object[2];
                            targetPointCount++;
                            statusArgs[0] = targetPointCount;
                            statusArgs[1] = numAttrs;
                            if(query != null) {
                                query.getStorage().setStatus(String.format(statusFormat, statusArgs));
                            }

                            int farther = 1;
                            int hitType = hit.isAlternate()?1:0;
                            int pointIndex = 0;
                            int pointCheck;
                            if(flags != null) {
                                pointCheck = 0;
                            } else {
                                pointCheck = 1;
                            }

                            while(true) {
                                if(pointCheck == 0) {
                                    MutablePoint3d point = requestPoints.get(pointIndex);
                                    double currentClosest = ((double[])closestDist.get(pointIndex))[hitType];
                                    if(!(Geometry2.distance((Tuple3Base) hit.getTarget(), (Tuple3Base) point) < currentClosest)) {
                                        pointIndex++;
                                        pointCheck = 1;
                                        continue;
                                    }

                                    farther = 0;
                                    if(flags != null) {
                                        pointIndex++;
                                        pointCheck = 1;
                                        continue;
                                    }
                                } else if(pointIndex < numPoints) {
                                    pointCheck = 0;
                                    continue;
                                }

                                if(farther != 0 && flags == null) {
                                    hitCheck = 1;
                                    break;
                                }

                                update: {
                                    if(hit.supports(DisplayMode2.DEPTH_Z)) {
                                        int updateIndex = 0;
                                        int updateCheck;
                                        if(flags != null) {
                                            updateCheck = 0;
                                        } else {
                                            updateCheck = 1;
                                        }

                                        while(true) {
                                            if(updateCheck != 0) {
                                                if(updateIndex >= numPoints) {
                                                    if(flags != null) {
                                                        break;
                                                    }

                                                    break update;
                                                }

                                                updateCheck = 0;
                                            } else {
                                                MutablePoint3d requestPoint = requestPoints.get(updateIndex);
                                                Attribute[] hits = (Attribute[])hitLists.get(updateIndex);
                                                double[] cl = (double[])closestDist.get(updateIndex);
                                                double dist = computeHitDistance(requestPoint, document, hit);
                                                if(dist != Double.POSITIVE_INFINITY && dist < cl[hitType]) {
                                                    cl[hitType] = dist;
                                                    hits[hitType] = hit;
                                                }

                                                updateIndex++;
                                                updateCheck = 1;
                                            }
                                        }
                                    }

                                    Log.LOG.error(STRING_TABLE[26] + hit.getName());
                                }

                                if(query != null) {
                                    query.getStorage().accept(Float.valueOf(progressHalf + totalProgress * targetPointCount), null);
                                }

                                hitCheck = 1;
                                break;
                            }
                        }
                    }

                    slotCheck = 0;
                    continue;
                }

                hitLists.add(new Attribute[2]);
                double[] closestHit = new double[]{Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
                closestDist.add(closestHit);
                slotIndex++;
                slotCheck = 1;
            }
        }

        return null;
    }

    public static MutablePoint3d computeHitVector(MutablePoint3d requestPoint, PathKey sourceCtx, @TypeUseAnnotation Attribute targetAttr) {
        MutablePoint3d targetCoords = targetAttr.getTarget();
        Document3 document = targetAttr.getDocumentRef();
        Vector3Double rayVector = Geometry2.difference((Tuple3Base) targetCoords, (Tuple3Base) AppContext3.resolvePoint(requestPoint, sourceCtx, document));
        double rayDistance = rayVector.length();
        if(!targetAttr.isBounded()) {
            return new MutablePoint3d(rayDistance, Double.POSITIVE_INFINITY, 0.0);
        } else {
            rayVector.normalize();
            MutablePoint3d hit = PickUtil.pickWithTransform(targetAttr, rayVector, document, FilterType.STANDARD);
            double hitDistance = hit != null?Geometry2.distance((Tuple3Base) targetCoords, (Tuple3Base) hit):Double.POSITIVE_INFINITY;
            return new MutablePoint3d(rayDistance, hitDistance, 1.0);
        }
    }

    public static double computeHitDistance(MutablePoint3d requestPoint, PathKey sourceCtx, @TypeUseAnnotation Attribute targetAttr) {
        MutablePoint3d vec = computeHitVector(requestPoint, sourceCtx, targetAttr);
        if(vec.z == 0.0) {
            return vec.x;
        } else if(vec.y == Double.POSITIVE_INFINITY) {
            return allowInfinite?Double.POSITIVE_INFINITY:vec.x;
        } else {
            return vec.x < vec.y + 0.1?vec.x:Double.POSITIVE_INFINITY;
        }
    }

    public static ProgressTask createRenderTask(@TypeUseAnnotation Document2 targetDoc, boolean builtInShapes, boolean customShapes) {
        return new BackgroundFlagTask(targetDoc, builtInShapes, customShapes);
    }

    public static ProgressTask createProgressTask(@TypeUseAnnotation Document2 targetDoc, ProgressPanel config) {
        return new ApplySettingsTask(null, targetDoc);
    }

    public static boolean addRenderAction(Document2 targetDoc, boolean setting, List<MenuEntry> menuEntries) {
        Messages label = new Messages(STRING_TABLE[47]);
        Runnable refresh = targetDoc::refresh;
        menuEntries.add(new LabeledItem(label, setting, STRING_TABLE[44], refresh));
        return true;
    }

    public static boolean addCallbackAction(boolean enabled, List<MenuEntry> menuEntries, Runnable callback) {
        if(CollectionUtil.isEmpty(menuEntries)) {
            return false;
        } else {
            MenuEntry item = new LabeledItem(new Messages(STRING_TABLE[4]), enabled, STRING_TABLE[27], callback);
            menuEntries.add(item);
            return true;
        }
    }

    private static Exception propagate(Exception exception) {
        return exception;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
