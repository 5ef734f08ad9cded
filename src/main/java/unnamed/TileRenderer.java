package unnamed;

import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Point4Float;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

import app.image.Encoder;
import app.image.FilterType;
import app.image.FormatVersion;

import java.awt.Color;
import java.awt.Dimension;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.DoubleSupplier;

import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;

public class TileRenderer {

    private static final int SIZE = 512;

    private static void render(ChunkLayer layer, Path outputDir, String baseName,
                              Matrix4Double globalTransform,
                              int oversample,
                              boolean skipBackface,
                              boolean applyGamma,
                              Vector3Double lightDir,
                              double ambientLevel) {

        String status = DownloadSlot.getStatus();
        int pixels = oversample * SIZE;
        int squeeze = 2;
        int stride = pixels;
        int bands = pixels / squeeze;
        double scanRangeVert = -1.57;

        // Inverse transform, used to bring hits back into local coordinates
        Matrix4Double viewMatrix = null;
        if (globalTransform != null) {
            viewMatrix = new Matrix4Double(globalTransform);
            viewMatrix.invert();
        }
        MutablePoint3d eye = new MutablePoint3d();

        // Move the eye to its world position
        if (globalTransform != null) {
            globalTransform.transform(eye);
        }

        FrameData frame = new FrameData();
        int totalSamples = stride * bands;
        List<Point4Float> surface = new ArrayList<>();

        frame.height = bands;
        frame.width = stride;
        frame.stride = bands;
        frame.depth = pixels;
        frame.xValues = new int[totalSamples];
        frame.yValues = new int[totalSamples];
        frame.redBytes = frame.greenBytes = new byte[totalSamples];
        frame.blueValues = frame.alphaValues = new int[totalSamples];
        frame.sortKeys = new int[totalSamples];
        frame.validMask = new boolean[totalSamples];
        frame.scale = Clock.compute(bands, scanRangeVert);
        frame.sortOrder = new int[totalSamples];

        for (int column = 0; column < stride; column++) {
            frame.sortOrder[column] = bands;
        }

        double azStep = Math.PI * 2 / (double) stride;
        double elScale = 2;
        double elStep = Math.PI / (double) bands;
        double elOffset = Math.PI / elScale;

        Vector3Float localDir = new Vector3Float();
        Vector3Double worldDir = new Vector3Double();
        MutablePoint3f intersection = new MutablePoint3f();

        // Sub-pixel offset added to each sample position
        DoubleSupplier jitter;
        if (skipBackface) {
            if (applyGamma) {
                jitter = () -> Math.random();
            } else {
                jitter = () -> 0.5;
            }
        } else {
            jitter = () -> 0.0;
        }

        for (int y = 0; y < bands; y++) {
            if (y % 100 == 0) System.out.println(strings[7] + y);
            for (int x = 0; x < stride; x++) {
                int idx = x + stride * y;

                // Direction of the ray through this sample
                Facing.direction(x + jitter.getAsDouble(), y + jitter.getAsDouble(), stride, bands, localDir);

                worldDir.set(localDir);

                if (globalTransform != null) {
                    globalTransform.transform(worldDir);
                }

                // Persist grid metadata
                frame.xValues[idx] = x;
                frame.yValues[idx] = y;

                boolean pixelPlaced = false;
                int rgb = 0;
                Point2 indicator = null;
                double bestDistStore = Double.POSITIVE_INFINITY;

                for (Candidate candidate : layer.query(eye, worldDir, null)) {
                    if (!(candidate instanceof Item2)) continue;
                    Item2 feature = (Item2) candidate;
                    Point2 is = feature.intersect(eye, worldDir);
                    if (is == null) continue;

                    double dist = Geometry2.distance((Tuple3Distance) eye, (Tuple3Distance) is.toPoint3d());

                    if (indicator == null || dist < bestDistStore) {
                        indicator = is;
                        bestDistStore = dist;
                    }
                }

                // Nearest hit: shade it and record it as a surface point
                if (indicator != null) {
                    intersection.set(0.0f, 0.0f, 0.0f);
                    pixelPlaced = true;
                    intersection.set(indicator.toPoint3d());

                    if (viewMatrix != null) {
                        viewMatrix.transform(intersection);
                    }

                    Vector3Float normalSource = indicator.getFormat();
                    Vector3Double normal = normalSource != null ? new Vector3Double(normalSource) : null;
                    Vector3Double rayDir = localDir != null ? new Vector3Double(localDir) : null;
                    Color shadowColor = Shading.shade(indicator.getStyle(), normal, lightDir, rayDir);
                    rgb = shadowColor.getRGB();

                    surface.add(new Point4Float(intersection.x, intersection.y, intersection.z, rgb));
                }

                if (pixelPlaced) {
                    frame.greenBytes[idx] = (byte)(ImageUtil.toGray(rgb));
                    frame.alphaValues[idx] = rgb;
                    frame.validMask[idx] = pixelPlaced;
                } else {
                    frame.greenBytes[idx] = (byte) 0;
                    frame.alphaValues[idx] = 0;
                    frame.validMask[idx] = pixelPlaced;
                }
            }
        }

        Dimension size = new Dimension(stride, bands);
        Dimension fullsize = new Dimension(stride, bands);
        int scanRangeHoriz = 0;
        int scalefactor = 0;
        Date date = new Date();
        Matrix4Double transform = CoordinateSystemUtil.convertTransform(globalTransform);
        ImageProcessor.write(0, Preset.SCAN, outputDir.resolve(baseName + strings[2]),
                baseName, transform, size, fullsize, oversample,
                0, scanRangeVert, scanRangeHoriz, true,
                "",  strings[3], 0, 128, 255, "", "", scalefactor,
                "", date, null, ColorScheme.PTXRGBBW, "", FormatVersion.FORMAT_V1,
                new PropertyBag());

        new ImageWriter();
        ImageWriter.writeFrame((progress) -> {}, (double) 0, (double) 0, null, 0.0F, frame, oversample, scanRangeVert, outputDir.resolve(strings[6]), baseName, false, 0, true, false,255, false, null);

        app.image.ImageUtil.renderImage(null, 0.0F, surface, (outputDir.resolve(strings[8]).resolve(baseName)).toString(), "", stride, false, Encoder.DEFAULT_VERSION, FilterType.STANDARD);

    }

    public static void main(String[] args) {
        Vector3Double lightDir = new Vector3Double(0.5, 0.1, -0.5);
        lightDir = CoordinateSystemUtil.convert(lightDir);
        lightDir.normalize();
        double ambientLevel = 0.2;
        List<Item2> plan = new ArrayList<>();

        // Sphere
        Item2 sphere = new Sphere2(null, null);
        ((Sphere2) sphere).setCenter(CoordinateSystemUtil.convert(new MutablePoint3f(5.0f, 0.0f, 0.0f)),
                null, false);
        ((Sphere2) sphere).setRadius(1.1, false);
        sphere.initialize();
        sphere.setColor(Color.red, false, false);

        plan.add(sphere);

        // Box
        Item2 box = new Bound(null, null);
        ((Bound) box).setEndpoints(CoordinateSystemUtil.convert(new MutablePoint3d(5.0, 1.0, -2.0)),
                CoordinateSystemUtil.convert(new MutablePoint3d(5.0, 1.0, 2.0)), 1.0);
        box.initialize();
        box.setColor(Color.green, false, false);
        plan.add(box);

        // Cylinder
        Frame2 cframe = new Frame2();
        cframe.setOrigin((Tuple3f) CoordinateSystemUtil.convert(new MutablePoint3f(0.0f, 1.0f, 1.0f)));
        Item2 cylinder = ChangeResult.create(cframe, null, 0.5, 0.2, 0.5, "", -1.0F, false, false, false, false, false);
        cylinder.setColor(Color.blue, false, false);
        plan.add(cylinder);

        // Planes
        Item2 greenPlane = new Plane(null, null);
        Frame2 gframe = new Frame2();
        String status = DownloadSlot.getStatus();
        gframe.setLocation((Tuple3d) CoordinateSystemUtil.convert(new MutablePoint3d(0, 0 , 0)));
        gframe.setAxes(CoordinateSystemUtil.convert(new Vector3Double(1, 0, 0)),
                CoordinateSystemUtil.convert(new Vector3Double(0, 1, 0)),
                        false, false);
        ((Plane) greenPlane).define(gframe, 100, 100);
        greenPlane.initialize();
        greenPlane.setColor(Color.yellow, false, false);

        plan.add(greenPlane);

        // Walls
        Item2 wall = new Plane(null, null);
        Frame2 wframe = new Frame2();
        wframe.setLocation((Tuple3d) CoordinateSystemUtil.convert(new MutablePoint3d(5, 0, 2)));
        wframe.setNormal((Vector3Base) CoordinateSystemUtil.convert(new Vector3Double(-1, 0, 0)), false);
        ((Plane) wall).define(wframe, 10, 4);
        wall.initialize();
        wall.setColor(Color.magenta, false, false);
        plan.add(wall);

        wall = new Plane(null, null);
        wframe = new Frame2();
        wframe.setLocation((Tuple3d) CoordinateSystemUtil.convert(new MutablePoint3d(-5, 0, 2)));
        wframe.setNormal((Vector3Base) CoordinateSystemUtil.convert(new Vector3Double(1, 0, 0)), false);
        ((Plane) wall).define(wframe, 10, 4);
        wall.initialize();
        wall.setColor(Color.magenta, false, false);
        plan.add(wall);

        wall = new Plane(null, null);
        wframe = new Frame2();
        wframe.setLocation((Tuple3d) CoordinateSystemUtil.convert(new MutablePoint3d(0, 3, 2)));
        wframe.setNormal((Vector3Base) CoordinateSystemUtil.convert(new Vector3Double(0, -1, 0)), false);
        ((Plane) wall).define(wframe, 10, 4);
        wall.initialize();
        wall.setColor(Color.magenta, false, false);
        plan.add(wall);

        wall = new Plane(null, null);
        wframe = new Frame2();
        wframe.setLocation((Tuple3d) CoordinateSystemUtil.convert(new MutablePoint3d(0, -3, 2)));
        wframe.setNormal((Vector3Base) CoordinateSystemUtil.convert(new Vector3Double(0, 1, 0)), false);
        ((Plane) wall).define(wframe, 10, 4);
        wall.initialize();
        wall.setColor(Color.magenta, false, false);
        plan.add(wall);

        // Polygon
        Item2 poly = new ExtrudedPolygon(null, null);
        List<MutablePoint3f> ring = new ArrayList<>();
        ring.add(new MutablePoint3f(CoordinateSystemUtil.convert(new MutablePoint3d(-1, -1, 0))));
        ring.add(new MutablePoint3f(CoordinateSystemUtil.convert(new MutablePoint3d(0, -.5, 0))));
        ring.add(new MutablePoint3f(CoordinateSystemUtil.convert(new MutablePoint3d(1, -1, 0))));
        ring.add(new MutablePoint3f(CoordinateSystemUtil.convert(new MutablePoint3d(1, 1, 0))));
        ring.add(new MutablePoint3f(CoordinateSystemUtil.convert(new MutablePoint3d(0, 1.5, 0))));
        ring.add(new MutablePoint3f(CoordinateSystemUtil.convert(new MutablePoint3d(-1, 1, 0))));
        ((ExtrudedPolygon) poly).setOutline(ring, null, null, 1, true);
        Frame2 polyFrame = new Frame2();
        polyFrame.setLocation((Tuple3d) CoordinateSystemUtil.convert(new MutablePoint3d(-3,
                -2, 0)));
        polyFrame.setNormal((Vector3Base) CoordinateSystemUtil.convert(new Vector3Double(0, 0, 1)), false);
        poly.setTransform(polyFrame.toMatrix());
        poly.initialize();
        poly.setColor(Color.pink, false, false);
        plan.add(poly);

        // Add the shapes to the scene layer
        DelegatingEntry layer = new DelegatingEntry(true, null);
        for (Item2 f : plan) {
            f.addTo(layer.getLayer());
        }

        String baseName = strings[9];
        Path outputDir = Paths.get(strings[5], strings[0], strings[4],baseName);
        Matrix4Double transform = TransformUtil.identity();
        MutablePoint3f ftrans = new MutablePoint3f(0.0f, 0.0f, 1.8f);
        MutablePoint3f trans = CoordinateSystemUtil.convert(ftrans);
        Vector3Double trans2 = new Vector3Double(trans);

        transform.setTranslation(trans2);

        render(layer.getLayer(), outputDir, baseName, transform, 10, true, false, lightDir, ambientLevel);
        Log.LOG.debug(strings[1]);

        if (Settings4.getInstance() == null) {
            DownloadSlot.finish("");
        }
    }

    private static final String[] strings;

    // Decodes the packed string table
    static {
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0003';
        int pos = -1;
        int key = 70;
        boolean lastTable = false;
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 104;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastTable) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\u0003';
            pos = -1;
            key = 96;
            lastTable = true;
        }
        strings = decoded;
    }
}
