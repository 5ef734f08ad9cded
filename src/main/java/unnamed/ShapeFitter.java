/*
 * Fits an oriented rectangle to one map tile and stores its world frame, size and corners on the
 * tile. fitShape first refreshes the tile through subdivide. It then takes one of two paths,
 * chosen by the tile's imageFit flag. The image path traces regions in a contrast-stretched
 * central crop at a falling series of gray thresholds. The point-cloud path keeps points near the
 * footprint plane, refits that plane, rasterizes the projected points and keeps the region at the
 * origin. Both paths end in fitRectangle, which builds a convex hull, takes its bounding rectangle
 * through orderRectangleCorners and can snap the result to the target size through
 * isWithinTolerance.
 */
package unnamed;

import geometry.Distanceable;
import geometry.MapScale;
import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint2f;
import geometry.MutablePoint2i;
import geometry.MutablePoint3d;
import geometry.Tuple3Distance;
import geometry.Vector2Double;
import geometry.Vector3Double;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;

import org.jogamp.vecmath.Tuple3d;

public class ShapeFitter {
    /**
     * Table of eighteen text pieces, read by index in fitShape and fitFromImage as log titles, log
     * messages and debug file-name parts; it is filled once when the class loads.
     */
    private static final String[] STRINGS;

    static {
        // Each pass reads a run of segmentLength characters and XORs every character with key
        // combined with a mask that repeats every seven positions. The character after the run
        // gives the next run's length, and each result is interned into the next slot of strings.
        String[] strings = new String[18];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = 'H';
        int key = 12;
        boolean lastBlock = false;
        int pos = -1;
        if (data.isEmpty()) java.util.Arrays.fill(strings, ""); else while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            // 按位置与密钥异或解密
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 98;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 126;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // When the current data runs out, the loop moves to the second block once, with its
            // own key and first length; lastBlock stops the loop after that block.
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // 第二段数据使用另一个密钥
            data = "";
            dataLength = "".length();
            segmentLength = 'l';
            pos = -1;
            key = 43;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    /**
     * 判断两组宽高的短边与长边是否分别在允许的误差范围内
     * @param widthA A的宽
     * @param heightA A的高
     * @param widthB B的宽
     * @param heightB B的高
     * @param tolerance 尺寸误差比例
     * @return 是否在允许范围内
     */
    public static boolean isWithinTolerance(double widthA, double heightA, double widthB, double heightB, double tolerance) {
        // The comparison does not depend on orientation: each pair is reduced to its short side
        // and long side, so 2x1 and 1x2 are treated alike. Both limits scale with the first pair's
        // sides, which fitRectangle passes as the target size.
        double shortA = Math.min(widthB, heightB);
        double longA = Math.max(widthB, heightB);
        double shortB = Math.min(widthA, heightA);
        double longB = Math.max(widthA, heightA);
        // Example: first pair 2x1, second pair 2.1x1.1, tolerance 0.1. The short sides differ by
        // 0.1, which is within 0.1*1, and the long sides differ by 0.1, which is within 0.1*2, so
        // the result is true.
        double differenceW = Math.abs(shortA - shortB);
        double differenceH = Math.abs(longA - longB);
        // 基于较短边计算误差的最大允许值
        if (differenceW > tolerance * shortB) return false;
        // 基于较长边计算误差的最大允许值
        if (differenceH > tolerance * longB) return false;
        return true;
    }

    /**
     * 提取瓦片内的点云, 拟合瓦片形状
     * @param mapTile 地图瓦片
     * @param localizer 定位器
     * @param spatialTileMap 空间瓦片映射
     * @param tileWidth 空间瓦片宽
     * @param syncMVS 是否同步MVS
     * @param exportCornerRatio 导出角部高度控制点时的比例
     * @param log 处理日志
     */
    public static void fitShape(MapTile mapTile, Tuple3Distance localizer, Map<SpatialTile, SpatialTile> spatialTileMap,
                    int tileWidth, boolean syncMVS, double exportCornerRatio, GroupedLog log) {
        // The target size counts only when both target dimensions are nonzero; otherwise
        // fitRectangle skips the size comparison entirely.
        boolean tilePixelSizeValid = (mapTile.pixelWidth != 0) && (mapTile.pixelHeight != 0);
        // The flag is cleared before any early return, so every exit except the final one leaves
        // the tile marked as not fitted.
        mapTile.shapeFitted = false;
        if (mapTile.getOrigin() == null || mapTile.getMetricValue() == 0) return;
        // 调试模式下清空调试输出目录
        if (mapTile.debug) {
            FileUtil.clearDirectory(mapTile.debugDir);
        }
        
        String header = STRINGS[10];
        // Two parallel setups are passed to subdivide: the first has Z and the given localizer,
        // the second has neither. Only element 0 of the returned array is used below.
        boolean[] hasZs = new boolean[]{true, false};
        Tuple3Distance[] localizers = new Tuple3Distance[]{localizer, null};
        MapTile ps = mapTile.subdivide(
            false, 0, spatialTileMap, tileWidth, 
            1.0, 0.5, false, false, 
            null, 0, 20.0, syncMVS, exportCornerRatio, 
            hasZs, localizers
        )[0];
        // The refreshed tile's render state, height field, footprint, corners and threshold are
        // copied onto this tile; when subdivide gives no tile, the existing fields stay as they
        // are.
        if (ps != null) {
            mapTile.rendered = ps.rendered;
            mapTile.heightField = ps.heightField;
            mapTile.footprint = ps.footprint;
            mapTile.corners = ps.corners;
            mapTile.fieldWidth = ps.fieldWidth;
            mapTile.fieldHeight = ps.fieldHeight;
            mapTile.stats = ps.stats;
            mapTile.pngName = ps.pngName;
            mapTile.jpgName = ps.jpgName;
            mapTile.origin = ps.origin;
            mapTile.threshold = ps.threshold;
        }
        
        if (!mapTile.rendered) {
            log.addAndLog(STRINGS[8], mapTile.label + STRINGS[15], true);
            return;
        }
        
        if (mapTile.footprint == null) {
            log.addAndLog(STRINGS[1], mapTile.label + STRINGS[0], true);
            return;
        }
        
        BufferedImage mp = mapTile.readImage();
        if (mp == null) {
            log.addAndLog(STRINGS[3], mapTile.label + STRINGS[6] + (mapTile.jpgName != null ? mapTile.jpgName : "") + STRINGS[4], true);
            return;
        }
        // 以影像中心裁切不超过两倍目标尺寸的区域
        MutablePoint2i imageCenter = new MutablePoint2i((int)(0.5 * mp.getWidth()), (int)(0.5 * mp.getHeight()));
        // The crop side is twice the target size, but never more than the tile's effective extent,
        // both in metres.
        double sideMax = Math.min(2.0 * mapTile.pixelWidth, mapTile.getEffectiveWidth());
        double sideMay = Math.min(2.0 * mapTile.pixelHeight, mapTile.getEffectiveHeight());
        // 根据米 转影像像素大小
        int q_w = (int)(mp.getWidth() * sideMax / mapTile.getEffectiveWidth());
        int q_h = (int)(mp.getHeight() * sideMay / mapTile.getEffectiveHeight());
        // 四至重建
        int minx = Math.max(imageCenter.x - (int) (0.5 * q_w), 0);
        int miny = Math.max(imageCenter.y - (int) (0.5 * q_h), 0);
        // Width and height are clipped so the window stays inside the image when the centre lies
        // near an edge.
        int mw = Math.min(q_w, mp.getWidth() - minx);
        int mh = Math.min(q_h, mp.getHeight() - miny);
        // The histogram range comes only from the crop window, but it stretches the whole image;
        // the crop is taken afterwards, so it inherits the stretched values.
        int[] hog = Histogram.findRange(Histogram.regionHistogram(mp, minx, miny, mw, mh), mapTile.histogramClip, 0);
        ImageUtil.stretchContrast(mp, hog);
        BufferedImage mc = ImageUtil.crop(mp, minx, miny, mw, mh);
        
        // These counts bound the region search that fitFromImage runs around the crop centre.
        int w = mapTile.computeColumns(mw);
        int h = mapTile.computeRows(mh);
        double sideRatio = 0.25;
        // 统计中心区域的平均灰度
        int cx = (int)(0.5 * sideRatio * mapTile.getSlopeX() * mw);
        int cy = (int)(0.5 * sideRatio * mapTile.getSlopeY() * mh);
        
        float gray = 0;
        int count = 0;
        for (int ix = imageCenter.x - cx; ix <= imageCenter.x + cx; ++ix) {
            if (ix < 0 || ix >= mp.getWidth()) continue;
            for (int iy = imageCenter.y - cy; iy <= imageCenter.y + cy; ++iy) {
                if (iy < 0 || iy >= mp.getHeight()) continue;

                int rgb = mp.getRGB(ix, iy);
                gray += (float) ImageUtil.toGray(rgb);
                count++;
            }
        }
        
        float ave = gray / count;
        
        String caption = STRINGS[14];
        // The scale maps gray thresholds into the stretched 0 to 255 range. Example: a range of
        // [50,150] gives scale 2.55, so grayThreshold 40 becomes 102.
        double scale = 255.0 / (hog[1] - hog[0]);
        
        // The lower threshold is fixed at the first scale, while the upper threshold below is
        // recomputed from a scale that shrinks on every pass.
        int minValue = (int)(mapTile.grayThreshold * scale);
        boolean finished = false;
        boolean success = false;
        IntersectionData data = null;
        // The image path allows 1.5 times the configured size tolerance; the point path uses the
        // configured tolerance as it is.
        double tj = 1.5 * mapTile.sizeTolerance;
        double boundWidth = mapTile.getClampedWidth();
        double boundHeight = mapTile.getClampedHeight();
        // 筛选符合的矩形
        List<IntersectionData> intersections = new ArrayList<>();
        boolean isColorMatch = mapTile.imageFit;
        ContourTracer tracer = null;
        List<Integer> selectedTiles = null;

        if (isColorMatch) {
            double step = 0.7575;
            int maxStep = 12;
            // 取得两组有效数据即可结束
            int availableCount = 2;
            int stepIndex = 0;
            // Each pass multiplies the scale by 0.7575, so with grayThreshold 40 and scale 2.55
            // the upper threshold runs 102, 77, 58 and so on. The loop stops when the threshold
            // truncates to 0, once the step index passes 12, once two successes are collected, or
            // on the first failure after a success.
            while (!finished) {
                int sobelThreshold = (int) (mapTile.grayThreshold * scale);
                if (sobelThreshold == 0 || stepIndex > maxStep) {
                    finished = true;
                } else {
                    data = fitFromImage(mc, w, h, boundWidth, boundHeight, mapTile.threshold, ave, mapTile.holeCount, minValue, sobelThreshold, tilePixelSizeValid, mapTile.pixelWidth, mapTile.pixelHeight, tj, mapTile.debug, mapTile.debugDir, log);
                    success = data != null ? data.valid : false;
                }
                // A result counts as a success only if it is non-null and passes the size check
                // inside fitRectangle.
                if (success) {
                    intersections.add(data);
                    if (intersections.size() == availableCount) {
                        finished = true;
                    }
                } else if (!intersections.isEmpty()) {
                    finished = true;
                }
                
                scale *= step;
                ++stepIndex;
            }
        }
        else {
            List<Point2> selectedPoints = new ArrayList<>();
            double mergeRange = 0.02;
            double cellSize = 0.005;

            // 只保留与投影平面距离小于阈值的点
            BiFunction<Point2, MapScale, Boolean> function = (point, m) -> {
                double wx = point.getX();
                double wy = point.getY();
                double wz = point.getZ();

                // With no cloud transform, the point's own coordinates are measured against the
                // footprint; with one, the point is mapped through it first. Only points within
                // 0.02 of the plane along its normal are kept.
                double lwx = wx;
                double lwy = wy;
                double lwz = wz;
                if (m != null) {
                    lwx = TransformUtil.transformX(wx, wy, wz, 1.0, m);
                    lwy = TransformUtil.transformY(wx, wy, wz, 1.0, m);
                    lwz = TransformUtil.transformZ(wx, wy, wz, 1.0, m);
                }

                double zDiff = Math.abs(mapTile.footprint.localZ(lwx, lwy, lwz));
                if (zDiff < mergeRange) {
                    return true;
                } else {
                    return false;
                }
            };
            List<Point2> gmstyleRAW = mapTile.heightField.filter(function, mapTile.cloudTransform);
            if (!CollectionUtil.isEmpty(gmstyleRAW)) {
                int sampleCount = Config.SAMPLE_COUNT;
                // 粗拟合平面
                PlaneEstimate planeEstimate = PlaneEstimate.fromPoints(gmstyleRAW, sampleCount, true);
                // The rough plane's normal is turned toward the tile's extent frame, so the
                // rebased footprint keeps the same facing; its origin is unchanged.
                if (planeEstimate != null && planeEstimate.normal != null) {
                    Vector3Double v3 = new Vector3Double(planeEstimate.normal);
                    double proj = Geometry2.dot(v3, mapTile.getExtentFrame());

                    // 法线与瓦片方向相反时取反
                    if (proj < 0) v3.negate();
                    // 对投影方向进行调整
                    mapTile.footprint = mapTile.footprint.rebase(mapTile.footprint.getOrigin(), v3);
                }

                // 计算拟合平面的投影坐标系四至
                BoundingBox3 q = new BoundingBox3();
                // Points are projected with the rebased footprint and kept in the same order as
                // gmstyleRAW. This lets the tracer's member indices below index straight back into
                // gmstyleRAW.
                List<MutablePoint2d> vectors = new ArrayList<>();
                for (Point2 gstyle : gmstyleRAW) {
                    double wx = gstyle.getX();
                    double wy = gstyle.getY();
                    double wz = gstyle.getZ();
                    double x = mapTile.footprint.localX(wx, wy, wz);
                    double y = mapTile.footprint.localY(wx, wy, wz);
                    vectors.add(new MutablePoint2d(x, y));
                    q.extend(x, y);
                }
                // 扩大边界
                q.expand(3.0 * cellSize);

                // After the 3-cell margin, a 0.5 wide spread becomes 0.53 wide, giving ceil(106) =
                // 106 columns of 0.005. Any dimension that would round to zero still gets one
                // cell.
                double xRange = q.getWidth();
                double yRange = q.getHeight();
                MutablePoint2f vectorStart = new MutablePoint2f(q.getMin());
                int xCount = Math.max((int) Math.ceil(xRange / cellSize), 1);
                int yCount = Math.max((int) Math.ceil(yRange / cellSize), 1);
                int minHeatPointCount = 1;
                // 栅格化投影点
                tracer = new ContourTracer(vectorStart, xCount, yCount, cellSize, false);
                // Tracing, then finish, must both run before regionsAt and getTiles can be read.
                tracer.trace(vectors, minHeatPointCount, null, false, true);
                tracer.finish();
                // 选取原点附近的区域
                selectedTiles = tracer.regionsAt(new MutablePoint2d(0.0, 0.0), 3.0F * (float) cellSize);

                // Only regions within three cells of the plane origin are kept, and all of their
                // member points are gathered back as 3D points.
                if (!CollectionUtil.isEmpty(selectedTiles)) {
                    for (int i : selectedTiles) {
                        List<Tile> tiles = tracer.getTiles().get(i);
                        if (CollectionUtil.isEmpty(tiles)) continue;
                        for (Tile tile : tiles) {
                            List<Integer> members = tile.getMembers();
                            if (CollectionUtil.isEmpty(members)) continue;
                            for (int index : members) {
                                selectedPoints.add(gmstyleRAW.get(index));
                            }
                        }
                    }
                }

                // The raster image and the selected regions are written only in debug mode with a
                // directory set.
                if (mapTile.debug && mapTile.debugDir != null) {
                    tracer.saveImage(mapTile.debugDir + STRINGS[17] + ImageFormat.JPG.getExtension(), 50, true);
                    if (!CollectionUtil.isEmpty(selectedTiles)) {
                        List highlighted = null;
                        Map<Integer, List<Tile>> contourTiles = new HashMap<>();
                        for (int id : selectedTiles) {
                            contourTiles.put(id, tracer.getTiles().get(id));
                        }
                        tracer.saveTiles(mapTile.debugDir + STRINGS[7] + ImageFormat.JPG.getExtension(), contourTiles, tracer.getColumns(), tracer.getRows(), 50, true, highlighted, null);
                    }
                }
            }

            // Selected points are projected onto the rebased footprint, and fitRectangle then runs
            // with histogram tightening on and the configured tolerance.
            if (!CollectionUtil.isEmpty(selectedPoints)) {
                List<MutablePoint2d> planePoints = new ArrayList<>();
                for (Point2 psObj : selectedPoints) {
                    // 提取三维点坐标
                    MutablePoint3d psPos = psObj.toPoint3d();
                    double lx = mapTile.footprint.projectX((Tuple3Distance) psPos);
                    double ly = mapTile.footprint.projectY(psPos);
                    planePoints.add(new MutablePoint2d(lx, ly));
                }

                // Unlike the image path, a non-null result is kept here whatever its valid flag
                // says.
                IntersectionData intersectionData = fitRectangle(planePoints, tilePixelSizeValid, mapTile.pixelWidth, mapTile.pixelHeight, mapTile.sizeTolerance, true);
                if (intersectionData != null) {
                    intersections.add(intersectionData);
                }
            }
        }

        // With no candidate from either path, the tile is logged and stays marked as not fitted.
        if (CollectionUtil.isEmpty(intersections)) {
            log.addAndLog(STRINGS[13], mapTile.label + STRINGS[16], true);
            return;
        }

        // 选取面积与目标面积最接近的矩形
        double area = mapTile.pixelWidth * mapTile.pixelHeight;
        // The comparison uses the measured side lengths, not the snapped ones. Example: for a 2x1
        // target, 1.9x1.0 (off by 0.1) beats 2.2x1.1 (off by 0.42). Because the test is strict, a
        // tie keeps the earlier candidate.
        double differ = Double.POSITIVE_INFINITY;
        IntersectionData best = null;
        for (IntersectionData intersection : intersections) {
            double record = Math.abs(intersection.startParam * intersection.endParam - area);
            if (record < differ) {
                best = intersection;
                differ = record;
            }
        }
        
        // The reported width and length are the snapped target sizes when the size check passed,
        // and the measured ones otherwise.
        mapTile.shapeFitted = true;
        String summary = STRINGS[11];
        MutablePoint2d centerShift = best.pivot;
        Vector2Double directionWidth = best.startCurve;
        Vector2Double directionLength = best.endCurve;
        Double width = new Double(best.startRadius);
        Double length = new Double(best.endRadius);
        List<MutablePoint2d> shapePoints = best.pointsB;
        
        // The fitted corners lie in the footprint plane, so each is lifted to world coordinates at
        // local z 0.
        List<MutablePoint3d> worldCoordinates = new ArrayList<>();
        for (MutablePoint2d vector2 : shapePoints) {
            worldCoordinates.add(mapTile.footprint.toWorld(vector2.x, vector2.y, 0.0));
        }
        
        mapTile.cornerPoints = worldCoordinates;
        
        // The width direction is carried to world coordinates by mapping the centre and the centre
        // plus that direction, then subtracting the two. The difference is normalized.
        MutablePoint3d offsetCenter = mapTile.footprint.toWorld(centerShift.x, centerShift.y, 0.0);
        MutablePoint3d directionWidthV = mapTile.footprint.toWorld(centerShift.x + directionWidth.x, centerShift.y + directionWidth.y, 0.0);
        Vector3Double dir = new Vector3Double(directionWidthV.x - offsetCenter.x, directionWidthV.y - offsetCenter.y, directionWidthV.z - offsetCenter.z);
        dir.normalize();
        // The second axis is the footprint normal crossed with the width direction. This makes the
        // shape frame's axes lie in the footprint plane, with its origin at the rectangle centre.
        Vector3Double cross = Geometry2.cross(mapTile.footprint.getNormal(), dir);
        Frame2 wcFrame = new Frame2();
        wcFrame.setAxes(dir, cross, false, false);
        wcFrame.setOrigin((Tuple3d) offsetCenter);

        List<MutablePoint2d> rectangle = new ArrayList<>();

        // The corners run (-w,-l), (+w,-l), (+w,+l), (-w,+l) in half sizes along the two
        // directions. Example: centre (0,0), directions (1,0) and (0,1), size 2x1 give (-1,-0.5),
        // (1,-0.5), (1,0.5), (-1,0.5).
        double x0 = centerShift.x - 0.5 * width * directionWidth.x - 0.5 * length * directionLength.x;
        double x1 = centerShift.x + 0.5 * width * directionWidth.x - 0.5 * length * directionLength.x;
        double x2 = centerShift.x + 0.5 * width * directionWidth.x + 0.5 * length * directionLength.x;
        double x3 = centerShift.x - 0.5 * width * directionWidth.x + 0.5 * length * directionLength.x;
        double y0 = centerShift.y - 0.5 * width * directionWidth.y - 0.5 * length * directionLength.y;
        double y1 = centerShift.y + 0.5 * width * directionWidth.y - 0.5 * length * directionLength.y;
        double y2 = centerShift.y + 0.5 * width * directionWidth.y + 0.5 * length * directionLength.y;
        double y3 = centerShift.y - 0.5 * width * directionWidth.y + 0.5 * length * directionLength.y;

        rectangle.add(new MutablePoint2d(x0, y0));
        rectangle.add(new MutablePoint2d(x1, y1));
        rectangle.add(new MutablePoint2d(x2, y2));
        rectangle.add(new MutablePoint2d(x3, y3));

        // The overlays need the tracer and its regions, which only the point-cloud path creates,
        // so the image path never writes them here.
        if (mapTile.debug && mapTile.debugDir != null && shapePoints != null && tracer != null && selectedTiles != null) {
            tracer.saveOverlay(mapTile.debugDir + STRINGS[12] + ImageFormat.JPG.getExtension(), selectedTiles, true, shapePoints);
            tracer.saveOverlay(mapTile.debugDir + STRINGS[9] + ImageFormat.JPG.getExtension(), selectedTiles, true, rectangle);
        }
        
        // Frame and size are stored last, together with shapeFitted set above, once every step has
        // succeeded.
        mapTile.shapeFrame = wcFrame;
        mapTile.shapeWidth = width;
        mapTile.shapeLength = length;
    }

    /**
     * 求取点集的外接矩形并按固定起点与方向排序
     * @param corners 点列表
     * @return 有序的矩形四个顶点
     */
    private static List<MutablePoint2d> orderRectangleCorners(List<MutablePoint2d> corners) {
        // The extremes are taken over the corners from PointUtil.boundingRectangle; the code below
        // assumes that array holds four corners in cyclic order.
        double xMin = Double.POSITIVE_INFINITY;
        double xMax = Double.NEGATIVE_INFINITY;
        double yMin = Double.POSITIVE_INFINITY;
        double yMax = Double.NEGATIVE_INFINITY;
        
        Point2D.Double[] cornerMomentArray = PointUtil.boundingRectangle(corners);
        for (int i = 0; i < cornerMomentArray.length; i++) {
            if (xMin > cornerMomentArray[i].x) xMin = cornerMomentArray[i].x;
            if (yMin > cornerMomentArray[i].y) yMin = cornerMomentArray[i].y;
            if (xMax < cornerMomentArray[i].x) xMax = cornerMomentArray[i].x;
            if (yMax < cornerMomentArray[i].y) yMax = cornerMomentArray[i].y;
        }
        List<Integer> uCorner = new ArrayList<>();
        List<Integer> vCorner = new ArrayList<>();
        List<Integer> uCornerReversed = new ArrayList<>();
        List<Integer> vCornerReversed = new ArrayList<>();
        for (int i = 0; i < cornerMomentArray.length; i++) {
            if (cornerMomentArray[i].y == yMin) uCorner.add(i);
            if (cornerMomentArray[i].x == xMax) vCorner.add(i);
            if (cornerMomentArray[i].y == yMax) uCornerReversed.add(i);
            if (cornerMomentArray[i].x == xMin) vCornerReversed.add(i);
        }
        // 以 y 最小的顶点为起点
        int sourceIndex = uCorner.get(0);
        List<MutablePoint2d> cornersCopy = new ArrayList<>();
        cornersCopy.add(new MutablePoint2d(cornerMomentArray[sourceIndex].x, cornerMomentArray[sourceIndex].y));
        cornersCopy.add(new MutablePoint2d(cornerMomentArray[(sourceIndex + 1) % 4].x, cornerMomentArray[(sourceIndex + 1) % 4].y));
        cornersCopy.add(new MutablePoint2d(cornerMomentArray[(sourceIndex + 2) % 4].x, cornerMomentArray[(sourceIndex + 2) % 4].y));
        cornersCopy.add(new MutablePoint2d(cornerMomentArray[(sourceIndex + 3) % 4].x, cornerMomentArray[(sourceIndex + 3) % 4].y));
        MutablePoint2d o = cornersCopy.get(0);
        MutablePoint2d a = cornersCopy.get(1);
        MutablePoint2d b = cornersCopy.get(2);
        MutablePoint2d c = cornersCopy.get(3);
        Vector3Double ao = new Vector3Double(a.x - o.x, a.y - o.y, 0);
        Vector3Double bd = new Vector3Double(b.x - a.x, b.y - a.y, 0);
        // The z of (a-o) x (b-a) is negative for a clockwise turn. Example: o(0,0), a(1,0), b(1,1)
        // gives +1 and keeps the order, while the mirrored order is reversed so the corners always
        // run counterclockwise from the start corner.
        if (Geometry2.cross(ao, bd).z < 0) {
            // 顺时针时反转顶点顺序
            cornersCopy.set(1, c);
            cornersCopy.set(2, b);
            cornersCopy.set(3, a);
        }
        return cornersCopy;
    }

    /**
     * 将二维图像的像素颜色与三维坐标点一一对应, 并组合成样式点
     * @param image 深度图
     * @param map 彩色图
     * @param cameraFrame 点所在的坐标系
     * @param voidHeihgt 像素转三维点时使用的高度值
     * @return 给与颜色的三维点云
     */
    @Deprecated
    public static List<Point2> extractColoredPoints(BufferedImage image, BufferedImage map, Frame2 cameraFrame, double voidHeihgt) {
        // A null depth image yields null. Otherwise each depth pixel that gives a point becomes
        // one colored point in world coordinates.
        if (image == null) return null;
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int colorWidth = map.getWidth();
        final int colorHeight = map.getHeight();
        List readouts = new ArrayList<>();
        for (int i = 0; i < width; ++i) {
            // 取得任意索引对应色彩图索引并加以保护
            int xc = Math.min(Math.round((float) i * colorWidth / width), colorWidth - 1);
            for (int j = 0; j < height; ++j) {
                // 取得任意索引对应色彩图索引并加以保护
                int yc = Math.min(Math.round((float) j * colorHeight / height), colorHeight - 1);
                // Pixels that give no point are skipped, so the list can be shorter than width
                // times height.
                MutablePoint3d pModel = ShapeFilter.pointFromImage(image, null, voidHeihgt, i, j);
                if (pModel == null) continue;
                MutablePoint3d pWCS = cameraFrame.toWorld(pModel.x, pModel.y, pModel.z);
                int color = map.getRGB(xc, yc);
                MutableStyle c = new MutableStyle();
                c.setPosition((float) pWCS.x, (float) pWCS.y, (float) pWCS.z);
                c.setColor(color);
                readouts.add(c);
            }
        }
        return readouts;
    }
    
    /**
     * 从图像提取拟合的矩形
     * @param intensity 灰度图
     * @param imageWidth 搜索区域宽
     * @param imageHeight 搜索区域高
     * @param ave 中心区域灰度均值
     * @param holeCount 空洞数量
     * @param minValue 初始灰度阈值
     * @param maxValue 当前灰度阈值
     * @param enablePixelScaleMultipler 是否与目标尺寸比较
     * @param metricScaleX 目标宽
     * @param metricScaleY 目标高
     * @param boundScaleCeiling 尺寸误差比例
     * @param debug 是否输出调试图像
     * @param output 调试图像的输出路径
     * @param log 收集日志
     * @return 拟合矩形的数据
     */
    private static IntersectionData fitFromImage(BufferedImage intensity, int imageWidth, int imageHeight, 
                                                 double boundWidth, double boundHeight, double acute, 
                                                 float ave, int holeCount, int minValue, int maxValue, 
                                                 boolean enablePixelScaleMultipler, double metricScaleX, double metricScaleY, 
                                                 double boundScaleCeiling, boolean debug, Path output, GroupedLog log) {
        // The tracer takes the central mean gray and both thresholds; prepare and compute must run
        // before any region lookup or image save.
        ContourTracer tracer = new ContourTracer(intensity, (int)ave, minValue, maxValue, holeCount, false);
        tracer.prepare();
        tracer.compute();

        if (debug && output != null) {
            tracer.saveImage(output + STRINGS[5] + maxValue + ImageFormat.JPG.getExtension(), 50, true);
        }

        int width = intensity.getWidth();
        int height = intensity.getHeight();

        // 从图像中心查找区域
        List<Integer> ids = tracer.findRegions(width / 2, height / 2, imageWidth, imageHeight);
        // 没有区域的直接退出
        if (CollectionUtil.isEmpty(ids)) return null;
        
        List<MutablePoint2d> vectors = new ArrayList<>();
        for (int id : ids) {
            List<Tile> tiles = tracer.getTiles().get(id);
            if (CollectionUtil.isEmpty(tiles)) continue;
            
            // 取出范围内所有点
            for (Tile tile : tiles) {
                List<Integer> members = tile.getMembers();
                if (members == null) continue;
                for (int index : members) {
                    // 像素索引转行列
                    int gx = index % width;
                    // Members are row-major pixel indices. Example: width 640 and index 1300 give
                    // column 20 and row 2.
                    int gy = index / width;
                    // The pixel is placed on the target-sized plane rectangle, using the tile
                    // threshold as the pixel size.
                    vectors.add(pixelToPlane(gx, gy, boundWidth, boundHeight, acute));
                }
            }
        }

        // The image path never tightens by histogram; the size check uses the loosened tolerance
        // from fitShape.
        IntersectionData intersectionData = fitRectangle(vectors, enablePixelScaleMultipler, metricScaleX, metricScaleY, boundScaleCeiling, false);
        
        // Fitted corners are turned back into pixels for the overlay, which is drawn without
        // points when the fit failed.
        if (debug && output != null) {
            List pids = new ArrayList<>();
            if (intersectionData != null) {
                for (MutablePoint2d v : intersectionData.pointsB) {
                    pids.add(planeToPixel(v.x, v.y, boundWidth, boundHeight, acute));
                }
            }
            tracer.saveOverlay(output + STRINGS[2] + maxValue + ImageFormat.JPG.getExtension(), ids, true, intersectionData != null ? pids : null);
        }

        // Release comes after the overlay, since saveOverlay still reads the traced regions.
        tracer.release();
        if (vectors != null) {
            vectors.clear();
            vectors = null;
        }
        return intersectionData;
    }

    /**
     * The point of the plane at the centre of the pixel: the image covers the width by height
     * rectangle centred on the plane's origin, {@code pixelSize} a pixel, its rows counted from the
     * top (plane y up).
     */
    private static MutablePoint2d pixelToPlane(int column, int row, double width, double height, double pixelSize) {
        // Example: width 2, height 1, pixel size 0.01, column 0 and row 0 give (-0.995, 0.495),
        // the centre of the top-left pixel.
        return new MutablePoint2d((column + 0.5) * pixelSize - 0.5 * width, 0.5 * height - (row + 0.5) * pixelSize);
    }

    /**
     * The pixel of the plane point (the inverse of {@link #pixelToPlane}), its rows counted from the
     * bottom, as the tracer draws its points.
     */
    private static MutablePoint2d planeToPixel(double x, double y, double width, double height, double pixelSize) {
        // Example: the point (-0.995, 0.495) in the same 2x1 plane at 0.01 maps back to column 0
        // and row 99, which counts up from the bottom of the 100-pixel-high image.
        return new MutablePoint2d((x + 0.5 * width) / pixelSize - 0.5, (y + 0.5 * height) / pixelSize - 0.5);
    }

    /**
     * 向外暴露的拟合矩形点云入口
     * @param points 点列表
     * @param localFrame 点列表对应的局部坐标系
     * @return 点列表对应的包络矩形
     */
    public static IntersectionData fitFromPoints(Iterable<?> points, Frame2 localFrame) {
        // No target size is given, so the result is the fitted bounding rectangle with its
        // measured size and is always marked valid.
        return fitFromIterable(points, localFrame, false, 0.0, 0.0, 0.0, null);
    }

    /**
     * 读取任意集合中的点坐标并拟合矩形
     * @param points 任意集合
     * @param localFrame 局部坐标系
     * @param enableComparation 是否与目标尺寸比较
     * @param boundWidth 目标宽
     * @param boundHeight 目标高
     * @param acute 尺寸误差比例
     * @param log 收集拟合矩形日志
     * @return 拟合矩形的数据
     */
    private static IntersectionData fitFromIterable(Iterable<?> points, Frame2 localFrame, boolean enableComparation, double boundWidth, double boundHeight, double acute, GroupedLog log) {
        // Empty input, or elements for which no coordinate reader can be chosen, yield null.
        if (CollectionUtil.isEmptyIterable(points)) return null;
        BiPredicate get = CollectionUtil.toPredicate(points);
        if (get == null) return null;
        List<MutablePoint2d> mp = new ArrayList<>();
        
        // A single buffer is reused for every element; each test overwrites it with that element's
        // three coordinates before they are projected.
        double[] localPositionBuff = new double[3];
        // 所有点都能解析才行
        BooleanProperty success = new BooleanProperty(true);
        // Returning inside the lambda only skips the element, so the loop keeps going. A flag
        // holder records the failure, because a lambda cannot assign a local variable.
        points.forEach(o -> {
            boolean got = get.test(o, localPositionBuff);
            if (!got) {
                success.setValue(false);
                return;
            }
            
            mp.add(new MutablePoint2d(localFrame.xOf(localPositionBuff), localFrame.yOf(localPositionBuff)));
        });
        
        // One unreadable element discards the whole set, so partial point sets are never fitted.
        if (!success.getValue()) return null;
        
        // The points are in the local frame's 2D coordinates, so the returned rectangle is
        // expressed in that frame as well.
        return fitRectangle(mp, enableComparation, boundWidth, boundHeight, acute, false);
    }

    /**
     * 对点集求凸包并拟合外接矩形
     * @param vectors 矢量点
     * @param enableComparation 是否与目标尺寸比较
     * @param boundWidth 目标宽
     * @param boundHeight 目标高
     * @param acute 尺寸误差比例
     * @param syncCanvas 是否按投影直方图收紧矩形
     * @return 拟合矩形的数据
     */
    public static IntersectionData fitRectangle(List<MutablePoint2d> vectors, boolean enableComparation, double boundWidth, double boundHeight, double acute, boolean syncCanvas) {
        List<MutablePoint2d> gmstyles = new ArrayList<>();
        // 求取凸包
        List<Integer> indeces = ConvexHullUtil.findConvexPolygon(vectors);// 凸包
        // Fewer than three hull vertices, from too few or collinear points, give no rectangle and
        // return null.
        if (indeces != null && indeces.size() >= 3) {
            for (int index : indeces) {
                gmstyles.add(vectors.get(index));
            }
            List<MutablePoint2d> gmstyleRC = orderRectangleCorners(gmstyles);// 外接矩形顶点
            
            // The centre is the midpoint of opposite corners 0 and 2.
            MutablePoint2d center = Geometry2.centerOf(gmstyleRC.get(0), gmstyleRC.get(2));
            MutablePoint2d samplePoint0 = gmstyleRC.get(0);
            MutablePoint2d samplePoint1 = gmstyleRC.get(1);
            MutablePoint2d samplePoint2 = gmstyleRC.get(2);
            MutablePoint2d samplePoint3 = gmstyleRC.get(3);
            // 宽边向量
            Vector2Double dir = new Vector2Double(samplePoint1.x - samplePoint0.x, samplePoint1.y - samplePoint0.y);
            // Here width is the edge from corner 0 to 1 and length the edge from 1 to 2, whichever
            // is longer; a zero-length edge normalizes to NaN, which returns null.
            double width = dir.length();
            dir.normalize();
            if (Double.isNaN(dir.x) || Double.isNaN(dir.y)) return null;

            // 长边向量
            Vector2Double dirLength = new Vector2Double(samplePoint2.x - samplePoint1.x, samplePoint2.y - samplePoint1.y);
            double length = dirLength.length();
            dirLength.normalize();
            if (Double.isNaN(dirLength.x) || Double.isNaN(dirLength.y)) return null;
            if (syncCanvas) {
                double baseR = 0.002;
                // Bins are 0.002 wide, with about two spare bins per axis, so a 0.1 wide rectangle
                // gets about 52 bins.
                int xRangeCount = (2 + (int) (width / baseR));
                int yRangeCount = (2 + (int) (length / baseR));
                // The histogram frame starts at corner 0, with axes along the two edges, so local
                // coordinates run from 0 across the rectangle.
                Frame2 mappingProjCanvasFrame = new Frame2();
                mappingProjCanvasFrame.setOriginAt(samplePoint0.x, samplePoint0.y, 0.0);
                mappingProjCanvasFrame.setAxes(new Vector3Double(dir.x, dir.y, 0.0), new Vector3Double(dirLength.x, dirLength.y, 0.0), true, true);
                Histogram mapX = new Histogram(xRangeCount, baseR, 0.0);
                Histogram mapY = new Histogram(yRangeCount, baseR, 0.0);
                for (MutablePoint2d v : vectors) {
                    double x = mappingProjCanvasFrame.localX(v.x, v.y, 0.0);
                    double y = mappingProjCanvasFrame.localY(v.x, v.y, 0.0);
                    mapX.addValue(x);
                    mapY.addValue(y);
                }
                int[] vecX = mapX.getBins();
                int[] vecY = mapY.getBins();
                // Each axis gets the integer mean count over its non-empty bins. Every non-empty
                // bin holds at least one point, so the mean is at least 1 whenever any bin is
                // filled.
                int left = 0;
                int validX = 0;
                for (int i = 0; i < vecX.length; i++) {
                    if (vecX[i] == 0) continue;
                    left += vecX[i];
                    validX++;
                }
                if (validX != 0) left /= validX;
                int right = 0;
                int validY = 0;
                for (int i = 0; i < vecY.length; i++) {
                    if (vecY[i] == 0) continue;
                    right += vecY[i];
                    validY++;
                }
                if (validY != 0) right /= validY;
                // A bin at the mean or above always exceeds 0.3 of the mean, so each trimming loop
                // stops before passing all bins. Example: mean 10 and leading counts 0, 2, 5 skip
                // two bins, so minX becomes 0.004.
                double restrain = 0.3;
                // 从两端向内跳过计数不超过平均值比例的区间
                double minX = 0.0;
                for (int i = 0; i < vecX.length; i++) {
                    if (vecX[i] > restrain * left) break;
                    minX += baseR;
                }
                // The upper edges start at the far end of the last bin and move inward one bin at
                // a time.
                double maxX = baseR * xRangeCount;
                for (int i = vecX.length - 1; i >= 0; i--) {
                    if (vecX[i] > restrain * left) break;
                    maxX -= baseR;
                }
                double minY = 0.0;
                for (int i = 0; i < vecY.length; i++) {
                    if (vecY[i] > restrain * right) break;
                    minY += baseR;
                }
                double maxY = baseR * yRangeCount;
                for (int i = vecY.length - 1; i >= 0; i--) {
                    if (vecY[i] > restrain * right) break;
                    maxY -= baseR;
                }
                // The trimmed box is mapped back to plane coordinates, and width and length are
                // measured again from its corners; the two directions stay as fitted.
                MutablePoint2d m0 = new MutablePoint2d(mappingProjCanvasFrame.toWorldX(minX, minY, 0.0), mappingProjCanvasFrame.toWorldY(minX, minY, 0.0));
                MutablePoint2d m1 = new MutablePoint2d(mappingProjCanvasFrame.toWorldX(maxX, minY, 0.0), mappingProjCanvasFrame.toWorldY(maxX, minY, 0.0));
                MutablePoint2d m2 = new MutablePoint2d(mappingProjCanvasFrame.toWorldX(maxX, maxY, 0.0), mappingProjCanvasFrame.toWorldY(maxX, maxY, 0.0));
                MutablePoint2d m3 = new MutablePoint2d(mappingProjCanvasFrame.toWorldX(minX, maxY, 0.0), mappingProjCanvasFrame.toWorldY(minX, maxY, 0.0));
                List<MutablePoint2d> tightened = new ArrayList<>();
                tightened.add(m0);
                tightened.add(m1);
                tightened.add(m2);
                tightened.add(m3);
                width = Geometry2.distance((Distanceable) m0, (Distanceable) m1);
                length = Geometry2.distance((Distanceable) m2, (Distanceable) m1);
                gmstyleRC = tightened;
                center = Geometry2.centerOf(gmstyleRC.get(0), gmstyleRC.get(2));
            }
            // pointsA keeps the hull vertices and pointsB the corner points, tightened or not.
            // startParam and endParam always hold the measured sizes, which fitShape compares by
            // area.
            IntersectionData data = new IntersectionData();
            data.pointsA = gmstyles;
            data.pointsB = gmstyleRC;
            MutablePoint2d refCorner = new MutablePoint2d(center);
            Vector2Double dirWidth = new Vector2Double(dir);
            Vector2Double dirLeng = new Vector2Double(dirLength);
            data.startParam = width;
            data.endParam = length;
            double assignWidth = width;
            double assignLength = length;
            data.valid = true;
            // Without a comparison the result is always valid, with the measured size and
            // directions. A failed comparison returns a result marked invalid rather than null.
            if (enableComparation) {
                data.valid = isWithinTolerance(boundWidth, boundHeight, width, length, acute);
                if (data.valid) {
                    // 交换宽长方向后重叠面积更大时采用交换后的方向
                    double tiltedCrossProduct = Math.min(width, boundWidth) * Math.min(length, boundHeight);
                    // Example: measured 1x2 against target 2x1 gives min(1,2)*min(2,1) = 1 as it
                    // stands, but min(1,1)*min(2,2) = 2 swapped, so the directions are swapped.
                    // Pairing the length edge with the negated width edge keeps the same turning
                    // sense.
                    double stableCrossProduct = Math.min(width, boundHeight) * Math.min(length, boundWidth);
                    if (stableCrossProduct > tiltedCrossProduct) {
                        dirWidth = new Vector2Double(dirLength.x, dirLength.y);
                        dirLeng = new Vector2Double(-dir.x, -dir.y);
                    }
                    // Once the check passes, the reported sizes snap to the target, while the
                    // centre and directions stay those fitted.
                    assignWidth = boundWidth;
                    assignLength = boundHeight;
                }
            }

            data.pivot = refCorner;
            data.startCurve = dirWidth;
            data.endCurve = dirLeng;
            data.startRadius = assignWidth;
            data.endRadius = assignLength;
            return data;
        }
        // This return is reached only when the hull has fewer than three vertices; the NaN checks
        // above return null on their own.
        return null;
    }
}
