package unnamed;

import java.util.Arrays;

import filter.IsolationFilter;
import geometry.MutablePoint3d;
import geometry.Point3;
import geometry.MutablePoint3f;
import geometry.Tuple3Distance;
import geometry.Vector3Float;
import app.image.FilterType;
import app.image.ContentLoader;
import app.image.ResourceCache;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public class MapTile extends SceneElement2 {

    private static final String[] keys;
    private static final ImageFormat format;
    public static final int MODE_THREE = 3;
    public static final int MODE_TWO = 2;
    public static final int MODE_ONE = 1;
    public int maxLevel;
    public double ratio;
    private Frame2 source;
    private Frame2 bounds;
    public List<MutablePoint3d> corners;
    public Frame2 footprint;
    public double minSize;
    public double pixelWidth;
    public double pixelHeight;
    public double scale;
    public boolean alignPending;
    public boolean clipped;
    public int count;
    public boolean rendered;
    private double spanX;
    private double spanY;
    private double slopeX;
    private double slopeY;
    SampleGrid heightField;
    public double fieldWidth;
    public double fieldHeight;
    public String pngName;
    public String jpgName;
    public double threshold;
    public double tolerance;
    public double margin;
    public double resolution;
    public int subdivisions;
    public int levelIndex;
    public int levelCount;
    public Path root;
    public String baseName;
    public boolean forceRebuild;
    public FilterType projection;
    public int sampling;
    public boolean flagged;
    public boolean smoothing;
    public int mode;
    public boolean flatten;
    public List<MutablePoint3d> outline;
    public Frame2 boundary;
    public double density;
    public int iterations;
    public boolean dirty2;
    public double offsetX;
    public double offsetY;
    public PropertyBag attributes;
    public boolean useMetric;
    /** The shape fit of {@link ShapeFitter}: its settings and its result. */
    public double sizeTolerance;
    public double grayThreshold;
    public double histogramClip;
    public int holeCount;
    public boolean imageFit;
    public PathKey cloudTransform;
    public boolean debug;
    public Path debugDir;
    public boolean shapeFitted;
    public List<MutablePoint3d> cornerPoints;
    public Frame2 shapeFrame;
    public double shapeWidth;
    public double shapeLength;

    public void prepare(Frame2 sourceFrame, Document3 material) {
        this.source = new Frame2(sourceFrame);
        this.setOriginAndMaterial(new MutablePoint3d(this.source.getOrigin()), material);
    }

    public void setBounds(Frame2 bounds) {
        this.bounds = bounds;
    }

    public Vector3Float getExtentFrame() {
        return new Vector3Float(this.bounds.getNormal());
    }

    public double getEffectiveWidth() {
        return Math.max(this.spanX * this.pixelWidth, this.minSize);
    }

    public double getEffectiveHeight() {
        return Math.max(this.spanY * this.pixelHeight, this.minSize);
    }

    public double getDeltaX() {
        return this.slopeX * this.pixelWidth;
    }

    public double getDeltaY() {
        return this.slopeY * this.pixelHeight;
    }

    public double getClampedWidth() {
        return Math.min(2.0 * this.pixelWidth, this.getEffectiveWidth());
    }

    public double getClampedHeight() {
        return Math.min(2.0 * this.pixelHeight, this.getEffectiveHeight());
    }

    public int computeColumns(int columns) {
        return (int) (0.5 * this.getDeltaX() * (double) columns / this.getClampedWidth());
    }

    public int computeRows(int rows) {
        return (int) (0.5 * this.getDeltaY() * (double) rows / this.getClampedHeight());
    }

    public double getSlopeX() {
        return this.slopeX;
    }

    public double getSlopeY() {
        return this.slopeY;
    }

    public void setSpanX(double spanX) {
        this.spanX = spanX;
    }

    public void setSpanY(double spanY) {
        this.spanY = spanY;
    }

    public void setSlopeX(double slopeX) {
        this.slopeX = slopeX;
    }

    public void setSlopeY(double slopeY) {
        this.slopeY = slopeY;
    }

    public BufferedImage readImage() {
        if (this.root == null || this.jpgName == null) {
            return null;
        }
        Path imageFile = this.root.resolve(this.jpgName);
        if (imageFile == null) {
            return null;
        }
        BufferedImage image = null;
        try {
            image = ImageIO.read(imageFile.toFile());
        } catch (IOException ex) {
            Log.LOG.error(keys[2] + imageFile.toString());
        }
        return image;
    }

    public double scaleFor(double value) {
        int modeFlag = AbstractLocalizer.modeFlag();
        double result = this.threshold;
        double area = this.getEffectiveWidth() * this.getEffectiveHeight();
        if (area > value) {
            int factor;
            if (area < 4.0 * value && modeFlag == 0) {
                factor = 2;
            } else if (area < 8.0 * value && modeFlag == 0) {
                factor = 3;
            } else if (area < 12.0 * value) {
                factor = modeFlag != 0 ? 5 : 4;
            } else {
                factor = 5;
            }
            result *= factor;
        }
        return result;
    }

    public double getMetricValue() {
        return this.useMetric ? ViewConfig.sphereRadius : ViewConfig.pixelRatio;
    }

    public void copyFrom(MapTile other) {
        this.spanX = other.spanX;
        this.spanY = other.spanY;
        this.slopeX = other.slopeX;
        this.slopeY = other.slopeY;
        this.alignPending = other.alignPending;
        this.clipped = other.clipped;
        this.count = other.count;
        this.useMetric = other.useMetric;
        this.levelIndex = other.levelIndex;
        this.maxLevel = other.maxLevel;
        this.ratio = other.ratio;
        this.dirty = other.dirty;
        this.file = other.file;
        this.root = other.root;
        this.baseName = other.baseName;
        this.threshold = other.threshold;
        this.tolerance = other.tolerance;
        this.fieldWidth = other.fieldWidth;
        this.fieldHeight = other.fieldHeight;
        this.pngName = other.pngName;
        this.jpgName = other.jpgName;
        this.flagged = other.flagged;
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.minSize = other.minSize;
        this.projection = other.projection;
        this.mode = other.mode;
        this.margin = other.margin;
        this.resolution = other.resolution;
        this.subdivisions = other.subdivisions;
        this.forceRebuild = other.forceRebuild;
        this.smoothing = other.smoothing;
        this.flatten = other.flatten;
        this.sampling = other.sampling;
        this.density = other.density;
        this.iterations = other.iterations;
        this.stats = other.stats;
    }

    public MapTile(DataItem owner) {
        super(owner);
        this.source = null;
        this.bounds = null;
        this.corners = null;
        this.footprint = null;
        this.outline = null;
        this.boundary = null;
        this.minSize = 0.0;
        this.pixelWidth = 0.0;
        this.pixelHeight = 0.0;
        this.scale = 0.0;
        this.spanX = 0.0;
        this.spanY = 0.0;
        this.slopeX = 0.0;
        this.slopeY = 0.0;
        this.alignPending = false;
        this.clipped = false;
        this.count = 0;
        this.rendered = false;
        this.dirty2 = false;
        this.levelCount = 0;
        this.levelIndex = 0;
        this.maxLevel = 0;
        this.ratio = 0.05;
        this.root = null;
        this.baseName = null;
        this.threshold = 0.005;
        this.tolerance = 0.1;
        this.heightField = null;
        this.fieldWidth = 0.0;
        this.fieldHeight = 0.0;
        this.pngName = null;
        this.jpgName = null;
        this.flagged = false;
        this.offsetX = 0.0;
        this.offsetY = 0.0;
        this.attributes = new PropertyBag();
        this.projection = FilterType.STANDARD;
        this.mode = 1;
        this.margin = ViewConfig.rateSigma;
        this.resolution = ViewConfig.maxZoom;
        this.subdivisions = ViewConfig.bufferSize;
        this.forceRebuild = ViewConfig.useOverlay;
        this.smoothing = false;
        this.flatten = ViewConfig.showGrid;
        this.sampling = ViewConfig.detailLevel;
        this.density = ViewConfig.ambientLevelA;
        this.iterations = ViewConfig.sampleCountA;
        this.useMetric = ViewConfig.smoothStart;
    }

    public MapTile[] subdivide(boolean withMetric, int limit, Map<SpatialTile, SpatialTile> unused,
                               int sampleCount, double threshold, double minRadius,
                               boolean splitBins, boolean baseline, String stem,
                               int binIndex, double binLimit, boolean useExplicit, double explicitLimit,
                               boolean[] splitFlags, Tuple3Distance[] seeds) {
        int modeFlag = AbstractLocalizer.getMode();
        int aborted = 0;
        if (this.getOrigin() == null) {
            aborted = 1;
        }
        if (this.count == 0) {
            aborted = 1;
        }
        if (this.getMetricValue() == 0.0) {
            aborted = 1;
        }
        if (this.bounds == null) {
            aborted = 1;
        }
        this.rendered = false;
        if (aborted != 0) {
            return null;
        }
        if (this.root != null && this.baseName != null) {
            FileUtil.ensureDirectory(this.root.resolve(this.baseName).getParent());
        }
        if (this.dirty) {
            FileUtil.deleteFile(this.file);
        }
        MapTile[] children = buildCandidates(sampleCount, threshold, minRadius,
                splitBins, splitFlags, seeds, baseline, binIndex);
        int[] indices = new int[]{1, 2};
        for (int i = 0; i < 2; i++) {
            MapTile child = children[i];
            if (child != null || modeFlag == 0) {
                String suffix;
                if (splitBins) {
                    suffix = "" + String.valueOf(indices[i]);
                    if (modeFlag == 0) {
                        suffix = stem != null ? stem : "";
                    }
                } else {
                    suffix = stem != null ? stem : "";
                }
                child.baseName = this.baseName + suffix;
                if (splitBins) {
                    child.attributes.put(keys[4], indices[i]);
                }
                if (baseline && (!splitBins || modeFlag == 0)) {
                    child.attributes.put(keys[0], binIndex);
                }
                child.pixelWidth = this.pixelWidth;
                child.pixelHeight = this.pixelHeight;
                child.threshold = useExplicit ? explicitLimit : this.scaleFor(binLimit);
                child.stats = this.stats;
                child.render(useExplicit, ViewConfig.skipCache);
            }
        }
        return children;
    }

    private MapTile[] buildCandidates(int binCount, double threshold, double minRadius, boolean splitBins, boolean[] splitFlags, Tuple3Distance[] seeds, boolean baseline, int binIndex) {
        int modeFlag = AbstractLocalizer.getMode();
        MapTile[] result = new MapTile[2];
        result[0] = null;
        result[1] = null;
        double scaledPixel = threshold * this.scale;
        if (scaledPixel == 0.0) {
            scaledPixel = minRadius;
        }
        double maxRadius = this.getMetricValue();
        if (!this.alignPending) {
            Tuple3Distance seed = this.source.getReference();
            if (seeds != null) {
                if (seeds[0] != null) {
                    seed = seeds[0];
                } else if (seeds[1] != null) {
                    seed = seeds[1];
                }
            }
            PlaneEstimate plane = PlaneEstimate.fromSceneGeometry(seed, this.material, 0.1, this.getHits(), 2, null, false, 0, true, true);
            if (plane != null && plane.normal != null && plane.error < 0.01) {
                if (Geometry2.dot(plane.normal, this.source.getNormal()) < 0.0) {
                    plane.normal.negate();
                }
                this.source = this.source.rebase(this.source.getReference(), plane.normal);
            }
        }
        ChangeResult change = ChangeResult.create(this.source, this.material,
                1.0 * this.getEffectiveWidth() / 2.0,
                1.0 * this.getEffectiveHeight() / 2.0,
                scaledPixel / 2.0, "", -1.0f, false, false, false, false, false);
        IsolationFilter filter = new IsolationFilter(change);
        List filters = new ArrayList<>();
        filters.add(filter);
        this.heightField = new SampleGrid(this.getHits(), filters, Node2::new);
        int halfBins = 500;
        int bins = 2 * halfBins + 1;
        double stride = scaledPixel / (double) bins;
        int midBin = (int) (0.5 * scaledPixel / stride);
        int width = (int) Math.ceil(maxRadius / stride);
        if (this.mode == 3) {
            width = 20;
        }
        this.heightField.fit(this.source, stride, halfBins, width,
                0.5 * this.getDeltaX(),
                0.5 * this.getDeltaY());
        Counter minBin = new Counter();
        Counter maxBin = new Counter();
        BooleanProperty forceTight = new BooleanProperty();
        MapTile[] slot = new MapTile[1];
        Consumer<MapTile[]> solve = out -> {
            out[0] = null;
            out[0] = this.searchTile(minBin.get(), maxBin.get(),
                    binCount, midBin, forceTight
                            .getValue(), this.mode,
                    0.5 * this.getDeltaX(),
                    0.5 * this.getDeltaY());
        };
        MutablePoint3f sourceOrigin = this.source.getOriginF();
        minBin.set(halfBins);
        if (splitBins) {
            Histogram histogram = this.heightField.getPrimaryGrid();
            for (int i = 0; i < 2; i++) {
                if (splitFlags[i]) {
                    forceTight.setValue(false);
                    maxBin.set(i == 0 ? histogram.getBins().length - 1 : 0);
                    solve.accept(slot);
                    result[i] = slot[0];
                }
            }
            if (modeFlag != 0) return result;
        }
        Tuple3Distance point = null;
        if (seeds != null) {
            if (seeds[0] != null) {
                point = seeds[0];
            } else if (seeds[1] != null) {
                point = seeds[1];
            }
        }
        if (point != null) {
            Histogram secondary = this.heightField.getSecondaryGrid();
            double histogramMin = secondary.getMin();
            int i = (int) ((this.heightField.getPlane().offsetOf(point) - histogramMin) / stride);
            result[0] = this.makeTile(i, midBin, this.mode != 3,
                    0.5 * this.getDeltaX(),
                    0.5 * this.getDeltaY());
            if (modeFlag != 0) return result;
        }
        forceTight.setValue(true);
        if (baseline) {
            maxBin.set(binIndex == 1 ? bins - 1 : 0);
            solve.accept(slot);
            result[0] = slot[0];
            if (modeFlag != 0) return result;
        }
        MapTile topTile = null;
        MapTile bottomTile = null;
        maxBin.set(bins - 1);
        solve.accept(slot);
        topTile = slot[0];
        if (this.mode != 3) {
            maxBin.set(0);
            solve.accept(slot);
            bottomTile = slot[0];
        }
        if (topTile != null && topTile.footprint != null) {
            result[0] = topTile;
            double distance = Geometry2.signedDistance(sourceOrigin, topTile.footprint.getOrigin(), topTile.footprint.getNormal());
            if (bottomTile != null && bottomTile.footprint != null && Geometry2.signedDistance(sourceOrigin, bottomTile.footprint.getOrigin(), bottomTile.footprint.getNormal()) < distance) {
                result[0] = bottomTile;
                if (modeFlag != 0) return result;
            }
        } else {
            result[0] = bottomTile;
        }
        return result;
    }

    private MapTile makeTile(int bin, int center, boolean matchLevel, double spacingX, double spacingY) {
        if (bin == -1) {
            return null;
        }
        int level = bin - center;
        Histogram histogram = this.heightField.getSecondaryGrid();
        double stride = histogram.getBinWidth();
        int bins = histogram.getBinCount();
        double histogramMin = histogram.getMin();
        double metric = this.getMetricValue();
        this.heightField.resample(bin, metric);
        double fitted = histogramMin + ((double) bin + 0.5) * stride;
        Frame2 footprint = this.heightField.optimize(this.source, this.getDeltaX(), this.getDeltaY(), this.material, new Point3(this.getOrigin()), this.count, fitted, this.clipped, this.alignPending, matchLevel);
        if (footprint == null) {
            return null;
        }
        this.heightField.fit(footprint, stride, bins, level, spacingX, spacingY);
        double width = this.getEffectiveWidth();
        double height = this.getEffectiveHeight();
        ArrayList<MutablePoint3d> extents = new ArrayList<>();
        extents.add(footprint.localToWorld(-width / 2.0, -height / 2.0, 0.0));
        extents.add(footprint.localToWorld(-width / 2.0, height / 2.0, 0.0));
        extents.add(footprint.localToWorld(width / 2.0, height / 2.0, 0.0));
        extents.add(footprint.localToWorld(width / 2.0, -height / 2.0, 0.0));
        MapTile tile = new MapTile(null);
        tile.copyFrom(this);
        tile.setBounds(this.bounds);
        tile.prepare(footprint, this.material);
        tile.addHits(this.getHits());
        tile.corners = extents;
        tile.fieldWidth = width;
        tile.fieldHeight = height;
        tile.footprint = footprint;
        tile.heightField = this.heightField;
        return tile;
    }

    private int searchSlot(int min, int max, int seed, boolean matchLevel, int minCount) {
        int modeFlag = AbstractLocalizer.modeFlag();
        int index = -1;
        Histogram histogram = this.heightField.getSecondaryGrid();
        double stride = histogram.getBinWidth();
        int bins = histogram.getBinCount();
        histogram.getMin();
        double metric = this.getMetricValue();
        int width = (int) Math.ceil(metric / stride);
        int step = max < min ? -1 : 1;
        int[] values = histogram.getBins();
        switch (this.mode) {
            case 2: {
                if (matchLevel && seed != -1) {
                    index = Histogram.findPeakIndex(values, seed, width, bins, minCount);
                }
                index = Histogram.findNearestPeak(values, min, max, bins, index, false, 0);
                if (modeFlag == 0) break;
            }
            case 3: {
                int end = step > 0 ? Math.max(min - width, 0) : Math.min(min + width, values.length - 1);
                index = Histogram.findNearestPeak(values, max, end, bins, -1, true, minCount);
                if (modeFlag == 0) break;
            }
            default: {
                if (matchLevel && seed != -1) {
                    index = Histogram.findPeakIndex(values, seed, width, bins, minCount);
                }
                if (index != -1) break;
                index = Histogram.findNearestPeak(values, min, max, bins, index, true, minCount);
            }
        }
        return index;
    }

    private MapTile searchTile(int min, int max, int seed, int center, boolean forceTight, int modeValue, double spacingX, double spacingY) {
        AbstractLocalizer.getMode();
        Histogram histogram = this.heightField.getSecondaryGrid();
        int peakCount = 0;
        for (int peak : histogram.getBins()) {
            if (peak > peakCount) {
                peakCount = peak;
            }
        }
        int minCount = Math.max((int) (0.2 * (double) peakCount), seed);
        int binIndex = this.searchSlot(min, max, center, forceTight, minCount);
        return this.makeTile(binIndex, center, modeValue != 3, spacingX, spacingY);
    }

    private boolean render(boolean allowCachedExtents, boolean applyGradient) {
        this.jpgName = null;
        int modeFlag = AbstractLocalizer.modeFlag();
        this.pngName = null;
        if (this.root == null || this.baseName == null || format == null) {
            return false;
        }
        boolean ok = true;
        if (this.corners == null) {
            ok = false;
        }
        if (this.footprint == null) {
            ok = false;
        }
        if (this.fieldWidth == 0.0) {
            ok = false;
        }
        if (this.fieldHeight == 0.0) {
            ok = false;
        }
        if (!ok) {
            return false;
        }
        boolean skipInvalid = allowCachedExtents;
        this.threshold = Math.max(Math.max(this.fieldWidth, this.fieldHeight) / (double) this.subdivisions, this.threshold);
        ShapeFilter filter = new ShapeFilter(this.footprint, this.material, this.fieldWidth, this.fieldHeight, this.threshold, this.subdivisions, false, false, true, this.sampling);
        filter.setSmoothing(this.smoothing);
        List matches = this.heightField.getRankedEntries();
        Map counts = this.heightField.extractCounts();
        Attribute selected = null;
        if (!CollectionUtil.isEmpty((Collection) matches) && matches.get(0) != null) {
            selected = (Attribute) ((Triple) matches.get(0)).getFirst();
        }
        PathKey selectedKey = selected != null ? selected.getPathKey() : null;
        if (selected != null) {
            String label = (selectedKey != null ? selectedKey.getPrefix() : "") + "" + String.valueOf(selected.getIndex());
            if (!skipInvalid || this.forceRebuild) {
                filter.addLabels(counts, label, true);
            }
        }
        this.threshold = filter.computeThreshold();
        if (skipInvalid
                ? !filter.build(matches, 0.5 * this.getMetricValue(), this.margin, false, false, null)
                : !this.heightField.validate(filter, this.margin, false, false, null)) {
            return false;
        }
        filter.process();
        BufferedImage image = filter.getImage();
        BufferedImage mask = filter.getMaskImage();
        if (image != null) {
            this.jpgName = this.baseName + format.getExtension();
            if (applyGradient) {
                // gradient of the mask values, looking for the nearest finite neighbour right and below
                double[] gradients = new double[image.getHeight() * image.getWidth()];
                int width = image.getWidth();
                int height = image.getHeight();
                int radius = 5;
                for (int x = 0; x < width; ++x) {
                    for (int y = 0; y < height; ++y) {
                        double value = ShapeFilter.valueAt(mask, x, y);
                        if (value == Double.POSITIVE_INFINITY) continue;
                        double distance = 0.0;
                        int count = 0;
                        for (int i = 0; i < radius; ++i) {
                            if (x + 1 + i >= width && modeFlag == 0) break;
                            distance = ShapeFilter.valueAt(mask, x + 1 + i, y);
                            ++count;
                            if (distance != Double.POSITIVE_INFINITY && modeFlag == 0) break;
                        }
                        double downDistance = 0.0;
                        int downCount = 0;
                        for (int i = 0; i < radius; ++i) {
                            if (y + 1 + i >= height && modeFlag == 0) break;
                            downDistance = ShapeFilter.valueAt(mask, x, y + 1 + i);
                            ++downCount;
                            if (downDistance != Double.POSITIVE_INFINITY && modeFlag == 0) break;
                        }
                        double distanceX = count != 0 && distance != Double.POSITIVE_INFINITY ? (distance - value) / (double) count : 0.0;
                        double distanceY = downCount != 0 && downDistance != Double.POSITIVE_INFINITY ? (downDistance - value) / (double) downCount : 0.0;
                        double radial = Math.sqrt(distanceY * distanceY + distanceX * distanceX);
                        if (radial == 0.0) continue;
                        gradients[y * width + x] = 1000.0 * radial;
                    }
                }
                BufferedImage boundaryImage = new BufferedImage(width, height, 1);
                double minimum = 3.0;
                double maximum = 100.0;
                for (int i = 0; i < width; ++i) {
                    for (int j = 0; j < height; ++j) {
                        double gradient = Math.abs(gradients[j * width + i]);
                        if (!(gradient <= minimum) || modeFlag != 0) {
                            int intensity = (int) (Math.min(gradient, maximum) / maximum * 255.0);
                            int color = Shading.pack(0, intensity, 0, 0);
                            boundaryImage.setRGB(i, j, color);
                            image.setRGB(i, j, color);
                        }
                    }
                }
                Path gradientPath = this.root.resolve(keys[5]);
                ImageUtil.write(boundaryImage, gradientPath.toFile(), format);
            }
            if (applyGradient) {
                // brightness gradient, looking for the nearest non-black neighbour right and below
                double[] gradients = new double[image.getHeight() * image.getWidth()];
                int width = image.getWidth();
                int height = image.getHeight();
                int radius = 2;
                for (int x = 0; x < width; ++x) {
                    for (int y = 0; y < height; ++y) {
                        double value = ImageUtil.brightness(image.getRGB(x, y));
                        double distance = 0.0;
                        int count = 0;
                        for (int i = 0; i < radius; ++i) {
                            if (x + 1 + i >= width && modeFlag == 0) break;
                            distance = ImageUtil.brightness(image.getRGB(x + 1 + i, y));
                            ++count;
                            if (distance != 0.0 && modeFlag == 0) break;
                        }
                        double downDistance = 0.0;
                        int downCount = 0;
                        for (int i = 0; i < radius; ++i) {
                            if (y + 1 + i >= height && modeFlag == 0) break;
                            downDistance = ImageUtil.brightness(image.getRGB(x, y + 1 + i));
                            ++downCount;
                            if (downDistance != 0.0 && modeFlag == 0) break;
                        }
                        double distanceX = count != 0 ? (distance - value) / (double) count : 0.0;
                        double distanceY = downCount != 0 ? (downDistance - value) / (double) downCount : 0.0;
                        double radial = Math.sqrt(distanceY * distanceY + distanceX * distanceX);
                        gradients[y * width + x] = radial;
                    }
                }
                BufferedImage gradientImage = new BufferedImage(width, height, 1);
                double minimum = ViewConfig.alphaLimit;
                double maximum = ViewConfig.betaLimit;
                for (int i = 0; i < width; ++i) {
                    for (int j = 0; j < height; ++j) {
                        double gradient = Math.abs(gradients[j * width + i]);
                        if ((!(gradient <= minimum) || modeFlag != 0) && (!(gradient >= maximum) || modeFlag != 0)) {
                            int intensity = (int) (Math.min(gradient, maximum) / maximum * 255.0);
                            int color = Shading.pack(0, 0, intensity, 0);
                            gradientImage.setRGB(i, j, color);
                        }
                    }
                }
                Path gradientPath = this.root.resolve(keys[1]);
                ImageUtil.write(gradientImage, gradientPath.toFile(), format);
            }
            File imageFile = this.root.resolve(this.jpgName).toFile();
            ImageUtil.write(image, imageFile, format);
            ContentLoader.load(imageFile).reload(true);
        }
        if (mask != null) {
            this.pngName = this.baseName + keys[3] + ImageFormat.PNG.getExtension();
            File maskFile = this.root.resolve(this.pngName).toFile();
            ImageUtil.write(mask, maskFile, ImageFormat.PNG);
            ContentLoader.load(maskFile).reload(true);
        }
        this.rendered = true;
        return true;
    }

    static {
        // decodes the key strings; each packed part is preceded by its length
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0004';
        int offset = -1;
        int key = 13;
        boolean lastBlock = false;
        if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 100;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 47;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += partLength;
            if (offset < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\u0004';
            offset = -1;
            key = 27;
            lastBlock = true;
        }
        keys = decoded;
        format = ImageFormat.JPG;
    }
}
