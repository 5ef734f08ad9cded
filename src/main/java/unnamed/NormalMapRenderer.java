package unnamed;

import annotations2.TypeUseMarker;

import app.image.Encoder;
import app.image.Frame2;

import geometry.Matrix4Double;
import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NormalMapRenderer
{
    public static final RenderMode defaultMode = RenderMode.INT;

    // --- Packed direction encoding constants ---
    // 15 bits longitude + 14 bits latitude + 3 bits index = 32 bits
    private static final int LONGITUDE_BITS = 15;    // 0..32767
    private static final int LATITUDE_BITS = 14;     // 0..16383
    private static final int INDEX_BITS = 3;          // 0..7

    private static final int LONGITUDE_STEPS = 1 << LONGITUDE_BITS;  // 32768
    private static final int LATITUDE_STEPS = 1 << LATITUDE_BITS;    // 16384
    private static final int INDEX_LEVELS = 1 << INDEX_BITS;         // 8

    private static final int LONGITUDE_MASK = (1 << LONGITUDE_BITS) - 1;  // 0x7FFF
    private static final int LATITUDE_MASK = (1 << LATITUDE_BITS) - 1;    // 0x3FFF
    private static final int INDEX_MASK = (1 << INDEX_BITS) - 1;          // 0x07

    /** 16-bit value range */
    public static final int COLOR_RANGE = 256 * 256;

    private static final String[] strings;

    static
    {
        // decode the encoded string table
        String[] decoded = new String[16];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char partLength = '$';
        int offset = -1;
        int key = 45;
        boolean lastBlob = false;
        if (blob.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true)
        {
            char[] chars = blob.substring(++offset, offset + partLength).toCharArray();
            int n = 0;
            do
            {
                int mask;
                switch (n % 7)
                {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            }
            while (n < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < blobLength)
            {
                partLength = blob.charAt(offset);
                continue;
            }
            if (lastBlob) break;
            blob = "";
            blobLength = "".length();
            partLength = '\u000b';
            offset = -1;
            key = 48;
            lastBlob = true;
        }
        strings = decoded;
    }

    public static void main(String[] args)
    throws IOException
    {
        final String path = strings[2];
        // when null, the selected task also runs the following ones
        PickState[] state = PickRegistry.getKindTable();
        final String filePrefix = strings[15];
        Log.setup(path);
        final String task = strings[7];
        final int texSize = 1024;
        final double hmDiffThreshold = 0.001;
        final double rangePart = 0.15;
        final int circleRadius = 3;

        final int stage;
        if (task.equals(strings[13])) stage = 0;
        else if (task.equals(strings[8])) stage = 1;
        else if (task.equals(strings[0])) stage = 2;
        else return;

        if (stage == 0)
        {
            Frame2 heightMap = Frame2.fromImage( ImageUtil.read( path + "" + filePrefix + strings[6] ), Encoder.DEFAULT_VERSION );

            BufferedImage normalMap = renderNormalMap(heightMap,
                texSize, hmDiffThreshold, rangePart, circleRadius, true, RenderMode.FULL);

            ImageUtil.write( normalMap, path + "" + filePrefix + strings[14], ImageFormat.PNG );
            if (state != null) return;
        }
        if (stage <= 1)
        {
            Frame2 heightMap = Frame2.fromImage( ImageUtil.read( path + "" + filePrefix + strings[1] ), Encoder.DEFAULT_VERSION );
            BufferedImage normalMap = ImageUtil.read( path + "" + filePrefix + strings[9] );

            BufferedImage shadedMap = renderShadedMap(heightMap, normalMap,
            true, RenderMode.FULL, 9, Math.PI * 5 / 180, Math.PI * 1 / 180,
            0.01, 0.1,
            false, 9, 0.05, Math.PI * 5 / 180);

            ImageUtil.write( shadedMap, path + "" + filePrefix + strings[11], ImageFormat.PNG );
            if (state != null) return;
        }

        // normal map is required for generate shaded map
        Frame2 heightMap = Frame2.fromImage( ImageUtil.read( path + "" + filePrefix + strings[1] ), Encoder.DEFAULT_VERSION );
        String normalMapPath = path + "" + filePrefix + strings[9];
        BufferedImage normalMap = renderNormalMap(heightMap,
            texSize, hmDiffThreshold, rangePart, circleRadius, true, RenderMode.FULL);
        ImageUtil.write( normalMap, normalMapPath, ImageFormat.PNG );

        ImageUtil.write( renderShadedMap(heightMap, normalMap,
            true, RenderMode.FULL, 9, Math.PI * 5 / 180, Math.PI * 1 / 180,
            0.01, 0.1,
            true, 9, 0.05, Math.PI * 5 / 180), path + "" + filePrefix + strings[10], ImageFormat.PNG );
    }

    /**
     * Write a pixel with the normal's spherical coordinates quantized to 2559 steps each.
     * The high parts of longitude and latitude share the red channel,
     * the low parts are stored in blue and green; alpha holds the confidence.
     *
     * @param px x coordinate in the output image
     * @param py y coordinate in the output image
     * @param nx x component of the normal vector
     * @param ny y component of the normal vector
     * @param nz z component of the normal vector
     * @param alpha confidence value (0-255), higher is more confident
     * @param output the buffered image to write to
     */
    public static void writeEncodedPixel(int px, int py, double nx, double ny, double nz, int alpha, BufferedImage output)
    {
        MutablePoint2d sphere = TransformUtil.toSpherical(-nx, nz, ny);
        double longitude = sphere.x;
        double latitude = sphere.y + 0.5 * Math.PI;

        final int resolutionLevel = 2559;
        int longitudeOriginal = (int)((longitude * resolutionLevel) / (2 * Math.PI));

        int latitudeOriginal = (int)((latitude * resolutionLevel) / Math.PI);

        int longitudeFirst8 = longitudeOriginal / 256;
        int longitudeSecond8 = longitudeOriginal - 256 * longitudeFirst8;

        int latitudeFirst8 = latitudeOriginal / 256;

        output.setRGB(px, py, (alpha << 24) | ((longitudeFirst8 * 10 + latitudeFirst8) << 16) | ((latitudeOriginal - 256 * latitudeFirst8) << 8) | (longitudeSecond8));
    }

    /**
     * Read an encoded pixel and decode it back to components.
     */
    private static int readEncodedNormal(BufferedImage normalMap, Matrix4Double matrix, int px, int py, Vector3Double sample)
    {
        if (normalMap == null) return -1;

        int imgWidth = normalMap.getWidth();
        int imgHeight = normalMap.getHeight();

        int pixelWrapped = normalMap.getRGB(px % imgWidth, py);

        // Decode: extract components from packed format
        int alphaComponent = (pixelWrapped >> 24) & 0xFF;
        int longitudeFirst8 = (pixelWrapped >> 16) & 0xFF;
        int latitudeFirst8 = (pixelWrapped >> 8) & 0xFF;
        int longitudeSecond8 = (pixelWrapped) & 0xFF;

        int upperLongitude = (longitudeFirst8 / 100);
        int lowerLongitude = (longitudeFirst8 - 100 * upperLongitude) / 10;
        int lowerLatitude =  (longitudeFirst8 - 100 * upperLongitude - 10 * lowerLongitude);

        int upperLatitude = 256 * lowerLatitude + latitudeFirst8;
        int longitudeScaled = 256 * lowerLongitude + longitudeSecond8;

        int alpha = alphaComponent;
        if (alpha == 0) return -1;

        // Reconstruct longitude and latitude from resolution levels
        final int res = 2559;
        double longitude = longitudeScaled * (2 * Math.PI) / res;
        double latitude = -0.5 * Math.PI + upperLatitude * Math.PI / res;

        MutablePoint3d xyz = TransformUtil.toCartesian(new MutablePoint2d(longitude, latitude));
        sample.set(-xyz.x, xyz.z, xyz.y);

        // Rotate normals back to frame
        if (matrix != null) matrix.transform(sample);

        return alpha;
    }

    // --- Packed direction encoding/decoding ---

    /**
     * Write a pixel encoding a direction vector and its error level (0-7)
     * into a 32-bit value.
     */
    public static void writeDirectionPixel(int px, int py, double nx, double ny, double nz, int level, BufferedImage output)
    {
        int pixel = encodeDirection(nx, ny, nz, level);
        output.setRGB(px, py, pixel);
    }

    /**
     * Encode a direction vector and error level into a packed 32-bit value.
     * Layout: 15-bit longitude | 14-bit latitude | 3-bit level
     *
     * @param nx X component of the direction
     * @param ny Y component of the direction
     * @param nz Z component of the direction
     * @param level error level, clamped to 7
     * @return encoded value
     */
    public static int encodeDirection(double nx, double ny, double nz, int level)
    {
        MutablePoint2d sphere = TransformUtil.toSpherical(-nx, nz, ny);
        double longitude = sphere.x;
        double latitude = sphere.y + 0.5 * Math.PI;

        // Map longitude [0, 2*PI) to [0, 2^15)
        int longParam = (int) (longitude * LONGITUDE_STEPS / (2.0 * Math.PI));
        if (longParam == LONGITUDE_STEPS) longParam = LONGITUDE_STEPS - 1;

        // Map latitude [-PI/2, PI/2) to [0, 2^14)
        int latParam = (int) (latitude * LATITUDE_STEPS / Math.PI);
        if (latParam == LATITUDE_STEPS) latParam = LATITUDE_STEPS - 1;

        int phLevel = Math.min(level, INDEX_LEVELS - 1);

        return (longParam << (LATITUDE_BITS + INDEX_BITS)) | (latParam << INDEX_BITS) | phLevel;
    }

    /**
     * Decode a packed value to a direction vector.
     *
     * @param pixel the packed value
     * @return Vector3Float with (x, y, z) components, or null if level is 0 (un-estimated).
     */
    public static Vector3Float decodeDirection(int pixel)
    {
        int phLevel = pixel & INDEX_MASK;
        if (phLevel == 0) return null;  // un-estimated

        int longParam = (pixel >> (LATITUDE_BITS + INDEX_BITS)) & LONGITUDE_MASK;
        int latParam = (pixel >> INDEX_BITS) & LATITUDE_MASK;

        double longitude = longParam * (2 * Math.PI) / LONGITUDE_STEPS;
        double latitude = -0.5 * Math.PI + latParam * Math.PI / LATITUDE_STEPS;

        MutablePoint3d point = TransformUtil.toCartesian(new MutablePoint2d(longitude, latitude));
        return new Vector3Float((float) -point.x, (float) point.z, (float) point.y);
    }

    /**
     * Read packed direction pixel and decode into a sample vector.
     *
     * @param normalMap the image containing encoded direction pixels
     * @param matrix optional rotation matrix to apply to the decoded vector
     * @param px x coordinate
     * @param py y coordinate
     * @param sample output vector to receive the decoded direction
     * @return error level (1-7) on success, -1 if pixel is un-estimated (level 0)
     */
    private static int readDirectionSample(BufferedImage normalMap, Matrix4Double matrix, int px, int py, Vector3Double sample)
    {
        if (normalMap == null) return -1;

        int imgWidth = normalMap.getWidth();
        int imgHeight = normalMap.getHeight();

        int pixel = normalMap.getRGB(px % imgWidth, py);

        // Level 0 = un-estimated, treat as invalid
        int level = pixel & INDEX_MASK;
        if (level == 0) return -1;

        Vector3Float dir = decodeDirection(pixel);
        if (dir == null) return -1;

        sample.set(dir);

        // Rotate samples back to frame
        if (matrix != null) matrix.transform(sample);

        return level;
    }

    /**
     * Read alpha confidence from an encoded normal map pixel.
     *
     * @return alpha value (0-255) where 0 means invalid
     */
    private static int readAlpha(BufferedImage normalMap, int px, int py)
    {
        if (px < 0 || px >= normalMap.getWidth() || py < 0 || py >= normalMap.getHeight())
        {
            Log.LOG.debug(strings[3]);
        }

        int rgb = normalMap.getRGB(px, py);
        return (rgb >> 24) & 0xFF;
    }

    /**
     * Read the error level from a direction-encoded pixel.
     *
     * @param normalMap the image containing encoded direction pixels
     * @param px x coordinate
     * @param py y coordinate
     * @return error level (1-7), or 0 if un-estimated
     */
    private static int readLowBits(BufferedImage normalMap, int px, int py)
    {
        if (px < 0 || px >= normalMap.getWidth() || py < 0 || py >= normalMap.getHeight())
        {
            Log.LOG.debug(strings[3]);
        }

        int rgb = normalMap.getRGB(px, py);
        return (rgb) & INDEX_MASK;
    }

    /**
     * Write the normal's spherical coordinates in thousandths of a degree:
     * longitude in the RGB channels of the upper half of the image,
     * latitude in the RGB channels of the lower half.
     * The upper pixel's alpha holds 255 minus the confidence.
     *
     * @param px x coordinate in the output image
     * @param py y coordinate in the output image
     * @param nx x component of the normal vector
     * @param ny y component of the normal vector
     * @param nz z component of the normal vector
     * @param alpha confidence value (0-255), higher is more confident
     * @param output the buffered image to write to
     */
    public static void writeNormalPixel(int px, int py, double nx, double ny, double nz, int alpha, BufferedImage output)
    {
        int halfHeight = (int) (1.0 * output.getHeight() * 0.5);
        PickState[] debug = PickRegistry.getKindTable();

        MutablePoint2d sphere = TransformUtil.toSpherical(-nx, nz, ny);
        double longitude = sphere.x;
        double latitude = sphere.y + 0.5 * Math.PI;

        // 24 bits for longitude in the upper half row
        int longitudeOriginal = (int)(1000.0 * longitude * 180.0 / Math.PI);

        // 24 bits for latitude in the lower half row
        int latitudeOriginal = (int)(1000.0 * latitude * 180.0 / Math.PI);

        int longitudeFirst8 = longitudeOriginal / 65536;
        int longitudeSecond8 = (longitudeOriginal - 65536 * longitudeFirst8) / 256;
        int longitudeThird8 = (longitudeOriginal - 65536 * longitudeFirst8 - 256 * longitudeSecond8);

        int latitudeFirst8 = latitudeOriginal / 65536;                                                           // bits 16-23, lower half row R
        int latitudeSecond8 = (latitudeOriginal - 65536 * latitudeFirst8) / 256;                                 // bits 8-15, lower half row G
        int latitudeThird8 = (latitudeOriginal - 65536 * latitudeFirst8 - 256 * latitudeSecond8);               // bits 0-7, lower half row B

        // invert alpha: stored alpha = 255 - alpha
        int invertedAlpha = 255 - alpha;

        // upper half row: inverted alpha + longitude R,G,B
        output.setRGB(px, py, (invertedAlpha << 24) | (longitudeFirst8 << 16) | (longitudeSecond8 << 8) | (longitudeThird8));

        // lower half row: opaque alpha + latitude R,G,B
        output.setRGB(px, py + halfHeight, (0xff << 24) | (latitudeFirst8 << 16) | (latitudeSecond8 << 8) | (latitudeThird8));

        if (debug == null) PickState.register(new PickState[5]);
    }

    /**
     * Read encoded normal sample from a pixel, combining upper and lower half rows.
     * Longitude is read from the RGB of the upper row, latitude from the RGB of the lower row.
     * Alpha is inverted on readback: stored_alpha = 255 - input_alpha.
     */
    public static int readNormalSample(BufferedImage normalMap, Matrix4Double matrix, int px, int py, Vector3Double sample)
    {
        if (normalMap == null) return -1;
        int imgWidth = normalMap.getWidth();
        int halfHeight = (int) (1.0 * normalMap.getHeight() * 0.5);

        int pixelUpper = normalMap.getRGB(px % imgWidth, py);

        // un-invert alpha
        int alphaComponent = 255 - ((pixelUpper >> 24) & 0xFF);
        if (alphaComponent == 0) return -1;

        int longitudeFirst8 = (pixelUpper >> 16) & 0xFF; // longitude bits 16-23
        int longitudeSecond8 = (pixelUpper >> 8) & 0xFF; // longitude bits 8-15
        int longitudeThird8 = (pixelUpper >> 0) & 0xFF;  // longitude bits 0-7

        // read lower half row for latitude
        int pixelLower = normalMap.getRGB(px % imgWidth, py + halfHeight);

        int latitudeFirst8 = (pixelLower >> 16) & 0xFF; // latitude bits 16-23
        int latitudeSecond8 = (pixelLower >> 8) & 0xFF; // latitude bits 8-15
        int latitudeThird8 = (pixelLower >> 0) & 0xFF;  // latitude bits 0-7

        int longitudeScaled = longitudeFirst8 * 65536 + longitudeSecond8 * 256 + longitudeThird8;
        int latitudeScaled = latitudeFirst8 * 65536 + latitudeSecond8 * 256 + latitudeThird8;

        MutablePoint3d xyz = TransformUtil.toCartesian(new MutablePoint2d(longitudeScaled * Math.PI / 180000.0, -0.5 * Math.PI + latitudeScaled * Math.PI / 180000.0));
        sample.set(-xyz.x, xyz.z, xyz.y);

        // Rotate normals back to frame
        if (matrix != null) matrix.transform(sample);

        return alphaComponent;
    }

    /**
     * Read the confidence stored as inverted alpha in the upper half of the image.
     *
     * @return alpha value (0-255) where 0 means invalid
     */
    private static int readInvertedAlpha(BufferedImage normalMap, int px, int py)
    {
        if (px < 0 || px >= normalMap.getWidth() || py < 0 || py >= (int)(1.0 * normalMap.getHeight() * 0.5))
        {
            Log.LOG.debug(strings[4]);
        }

        // un-invert alpha
        return 255 - ((normalMap.getRGB(px, py) >> 24) & 0xFF);
    }

    /**
     * Read the confidence or the error level of an encoded normal map pixel,
     * depending on the render mode.
     *
     * @param normalMap the source image
     * @param px pixel column
     * @param py pixel row
     * @param mode the render mode the image was written with
     * @return confidence or error level, 0 if the pixel is un-estimated
     */
    public static int readSample(BufferedImage normalMap, int px, int py, RenderMode mode)
    {
        return switch (mode)
        {
            case MEDIUM -> readAlpha(normalMap, px, py);
            case INT -> readLowBits(normalMap, px, py);
            default -> readInvertedAlpha(normalMap, px, py);
        };
    }

    /**
     * Read sample with render mode support
     */
    public static int readSampleWithMode(BufferedImage normalMap, Matrix4Double matrix, int px, int py, Vector3Double sample, RenderMode mode)
    {
        return switch (mode)
        {
            case MEDIUM -> readEncodedNormal(normalMap, matrix, px, py, sample);
            case INT -> readDirectionSample(normalMap, matrix, px, py, sample);
            default -> readNormalSample(normalMap, matrix, px, py, sample);
        };
    }

    /**
     * Generate a normal map of the given width from a height map
     *
     * @param heightMap source height map
     * @param textureWidth width of the normal map
     * @param hmDiffThreshold largest accepted plane fit error
     * @param rangePart part of the sample circle that must be filled
     * @param circleRadius sample circle radius for a 1024 wide height map
     * @param debug log progress
     * @param mode pixel encoding
     *
     * @return normal map
     */
    public static BufferedImage renderNormalMap(@TypeUseMarker final Frame2 heightMap,
    int textureWidth,
    double hmDiffThreshold,
    double rangePart,
    int circleRadius,
    boolean debug, RenderMode mode)
    {
        // when null, loops make their first pass unchecked, filters let everything through
        // and the pixel writers fall through to the next encodings
        PickState[] debugState = PickRegistry.getKindTable();

        BufferedImage normalMap = null;
        if (heightMap != null)
        {
            final int textureHeight = textureWidth / 2;
            switch(mode) {
                case INT, MEDIUM -> {
                    normalMap = new BufferedImage(textureWidth, textureHeight, BufferedImage.TYPE_INT_ARGB);
                }
                default -> {
                    normalMap = new BufferedImage(textureWidth, textureWidth, BufferedImage.TYPE_INT_ARGB);
                }
            }

            final int hmWidth = heightMap.getWidth();
            final int hmHeight = heightMap.getHeight();
            final double texToHmScale = (double) hmWidth / textureWidth;
            final double sampleHeightThreshold = 0.1;
            final double hmToBaseScale = (double) hmWidth / 1024;

            final int circleRadiusH = (int) (circleRadius * hmToBaseScale);
            final int circleRadiusMaxH = (int) (circleRadius * hmToBaseScale);

            List<MutablePoint3d> samples = new ArrayList<MutablePoint3d>();

            final double[] meanOutput = new double[3];
            final double[] errorOutput = new double[3];
            final Vector3Float normalMapCoords = new Vector3Float();
            final double dPh = Math.PI / hmHeight;

            int samplesTargetSize = (int) (rangePart * (2 * circleRadiusH + 1) * (2 * circleRadiusMaxH + 1));
            if (samplesTargetSize < 3) samplesTargetSize = 3;

            final int cornersH[] = new int[3];
            cornersH[0] = 0; cornersH[1] = -1; cornersH[2] = 1;

            final int offsetsH[] = new int[3];
            offsetsH[0] = 0; offsetsH[1] = -1; offsetsH[2] = 1;

            final Vector3Float projection = new Vector3Float();
            final MutablePoint3d normalMapPh = new MutablePoint3d();
            new MutablePoint3d();

            for(int x = 0; x < textureWidth || (x == 0 && debugState == null); x++)
            {
                if (debug && x % 100 == 0)
                {
                    Log.LOG.debug(strings[12] + x);
                }
                int xTextureScaled = (int)(x * texToHmScale);
                if (xTextureScaled >= hmWidth)
                {
                    xTextureScaled = hmWidth - 1;
                }

                for(int y = 0; y < textureHeight || (y == 0 && debugState == null); y++)
                {
                    int yTextureScaled = (int)(y * texToHmScale);
                    if (yTextureScaled >= hmHeight)
                    {
                        yTextureScaled = hmHeight - 1;
                    }
                    if (yTextureScaled - circleRadiusH < 0 || (yTextureScaled + circleRadiusH >= hmHeight && debugState != null))
                    {
                        continue;
                    }

                    samples.clear();
                    double hmCenter = heightMap.sampleCenter(hmWidth, hmHeight, xTextureScaled, yTextureScaled, normalMapPh);
                    if (hmCenter != 0.0)
                    {
                        samples = heightMap.collectSamples(hmWidth, hmHeight, xTextureScaled, yTextureScaled, circleRadiusMaxH, circleRadiusH, hmCenter, sampleHeightThreshold);
                    }
                    if (samples.size() >= samplesTargetSize || debugState == null)
                    {
                        PlaneFit fit = PlaneFit.estimate(samples, samplesTargetSize, true);
                        double err = fit.error;
                        if (!(err > hmDiffThreshold) || debugState == null)
                        {
                            int colorPart = Math.min((int) (double) Math.round(Math.log10(1.0 / err)), 255);

                            normalMapCoords.set(fit.normal);
                            // invert normal if it towards surface
                            Facing.direction(xTextureScaled, yTextureScaled, hmWidth, hmHeight, projection);
                            double proj = Geometry2.dot((Vector3Base) normalMapCoords, (Vector3Base) projection);
                            if (proj > 0)
                            {
                                normalMapCoords.negate();
                            }

                            switch (mode)
                            {
                                case MEDIUM -> {
                                    writeEncodedPixel(x, y, normalMapCoords.x, normalMapCoords.y, normalMapCoords.z, colorPart, normalMap);
                                    if (debugState == null)
                                    {
                                        writeDirectionPixel(x, y, normalMapCoords.x, normalMapCoords.y, normalMapCoords.z, colorPart, normalMap);
                                        writeNormalPixel(x, y, normalMapCoords.x, normalMapCoords.y, normalMapCoords.z, colorPart, normalMap);
                                    }
                                }
                                case INT -> {
                                    writeDirectionPixel(x, y, normalMapCoords.x, normalMapCoords.y, normalMapCoords.z, colorPart, normalMap);
                                    if (debugState == null)
                                    {
                                        writeNormalPixel(x, y, normalMapCoords.x, normalMapCoords.y, normalMapCoords.z, colorPart, normalMap);
                                    }
                                }
                                default -> {
                                    writeNormalPixel(x, y, normalMapCoords.x, normalMapCoords.y, normalMapCoords.z, colorPart, normalMap);
                                }
                            }
                        }
                    }
                }
            }
        }
        return normalMap;
    }

    /**
     * Generate normal map using existing normal map samples.
     *
     * @param heightMap source height map
     * @param normalMap normal map written with the given mode
     * @param debug log progress
     * @return shaded map
     */
    public static BufferedImage renderShadedMap(@TypeUseMarker final Frame2 heightMap,
    BufferedImage normalMap,
    boolean debug,
    RenderMode mode,
    int circleRadius,
    double thetaThreshold, double thetaNeighborhoodThreshold,
    double errorLevelPart, double neighborhoodTargetPart,
    boolean alphaInnerCircleFilter, int smoothCircleRadius, double smoothCircleFilterPart, double smoothAngleThreshold)
    {
        // when null, loops make their first pass unchecked
        // and the pixel writers fall through to the next encodings
        PickState[] debugState = PickRegistry.getKindTable();

        BufferedImage shadedMap = null;
        if (heightMap != null)
        {
            final int shadedMapWidth = heightMap.getWidth();
            final int shadedMapHeight = heightMap.getHeight();

            // estimate per-pixel normals and fit errors
            final int errorRes = normalMap.getWidth();
            final int errorResH = (int)(1.0 * errorRes * 0.5);
            final Vector3Double errorMapNormals[] = new Vector3Double[errorRes * errorResH];
            final double errorMapErrors[] = new double[errorRes * errorResH];
            final boolean errorMapFilters[] = new boolean[errorRes * errorResH];
            for(int n = 0; n < errorRes * errorResH || (n == 0 && debugState == null); n++)
            {
                errorMapNormals[n] = null;
                errorMapErrors[n] = Double.POSITIVE_INFINITY;
                errorMapFilters[n] = false;
            }

            final double xScale = 1.0 * shadedMapWidth / errorRes;
            final double dPhi = Math.PI / shadedMapHeight;
            final int offsetsK[] = new int[3];
            offsetsK[0] = 0; offsetsK[1] = -1; offsetsK[2] = 1;
            final int offsetsH[] = new int[3];
            offsetsH[0] = 0; offsetsH[1] = -1; offsetsH[2] = 1;
            final double eps = 0.1 * 0.1;
            final double phDiff = 0.1;

            final double normalAngleK = Math.cos(thetaThreshold);
            final double thetaConfidence = Math.cos(thetaNeighborhoodThreshold);

            final int circleRadiusK = (int)(neighborhoodTargetPart * (2 * circleRadius + 1) * (2 * circleRadius + 1));
            int selectedSamplesTargetSize = circleRadiusK;
            if (selectedSamplesTargetSize < 3) selectedSamplesTargetSize = 3;

            final Vector3Double normalMapCoords = new Vector3Double();
            List<MutablePoint3d> selectedPointSamples = new ArrayList<MutablePoint3d>();
            List<Vector3Double> selectedNormalSamples = new ArrayList<Vector3Double>();
            Vector3Float projection = new Vector3Float();
            new PlaneFit();
            int seedNormalAxisSize = 10;
            new MutablePoint3d();
            MutablePoint3d selectedPoint = new MutablePoint3d();

            for(int x = 0; x < errorRes || (x == 0 && debugState == null); x++)
            {
                if (debug && x % 100 == 0)
                {
                    Log.LOG.debug(strings[5] + x);
                }

                int xs = (int)(x * xScale);
                if (xs >= shadedMapWidth)
                {
                    xs = shadedMapWidth - 1;
                }
                for(int y = 0; y < errorResH || (y == 0 && debugState == null); y++)
                {
                    int ys = (int)(y * xScale);
                    if (ys >= shadedMapHeight)
                    {
                        ys = shadedMapHeight - 1;
                    }

                    if (y - circleRadius < 0 || y + circleRadius >= errorResH)
                    {
                        continue;
                    }

                    selectedPointSamples.clear();
                    selectedNormalSamples.clear();

                    double rFar = heightMap.sampleCenter(shadedMapWidth, shadedMapHeight, xs, ys, selectedPoint);
                    if (rFar != 0.0)
                    {
                        for(int k = -circleRadius; k <= circleRadius || (k == -circleRadius && debugState == null); k++)
                        {
                            int kx = x + k;
                            if (kx < 0) kx += errorRes;
                            if (kx >= errorRes) kx -= errorRes;
                            int hx = xs + (int)(xScale * k);
                            if (hx < 0) hx += shadedMapWidth;
                            if (hx >= shadedMapWidth) hx -= shadedMapWidth;
                            for(int h = -circleRadius; h <= circleRadius || (h == -circleRadius && debugState == null); h++)
                            {
                                int ky = y + h;
                                int hy = ys + (int)(xScale * h);
                                if (hy >= shadedMapHeight) hy = shadedMapHeight - 1;

                                double rSurface = heightMap.getPixel(hx, hy);
                                if (rSurface != 0.0 && Math.abs(rSurface - rFar) < phDiff)
                                {
                                    int colorPart = readSampleWithMode(normalMap, null, kx, ky, normalMapCoords, mode);
                                    if (colorPart != -1)
                                    {
                                        normalMapCoords.normalize();
                                        selectedNormalSamples.add(new Vector3Double(normalMapCoords));
                                        selectedPointSamples.add(new MutablePoint3d(normalMapCoords.x, normalMapCoords.y, normalMapCoords.z));
                                        selectedPointSamples.add(new MutablePoint3d(- normalMapCoords.x, - normalMapCoords.y, - normalMapCoords.z));
                                    }
                                }
                            }
                        }
                    }

                    if (selectedNormalSamples.size() < selectedSamplesTargetSize)
                    {
                        continue;
                    }

                    // mean of the sampled normals
                    final Vector3Double nSeed = NormalMath.mean(selectedNormalSamples);

                    // check the angle between sampled normals and their mean;
                    // only samples with a deviating normal are fitted
                    boolean confident = true;
                    for(Vector3Double nSample: selectedNormalSamples)
                    {
                        double theta = Math.abs(Geometry2.dot((Vector3Base) nSample, (Vector3Base) nSeed));
                        if (theta < normalAngleK)
                        {
                            confident = false;
                            break;
                        }
                    }
                    if (confident) continue;

                    double[] seedPhis = new double[3];
                    double phiError = SphereFit.computeFit(selectedPointSamples, null, null, seedPhis, new double[3]);
                    if (phiError < errorLevelPart)
                    {
                        normalMapCoords.set((float) seedPhis[0], (float) seedPhis[1], (float) seedPhis[2]);

                        // invert normal if it towards surface
                        Facing.direction(x, y, errorRes, errorResH, projection);
                        double proj = Geometry2.dotComponents(normalMapCoords.x, normalMapCoords.y, normalMapCoords.z, projection.x, projection.y, projection.z);
                        if (proj > 0)
                        {
                            normalMapCoords.negate();
                        }

                        errorMapNormals[y * errorRes + x] = new Vector3Double(normalMapCoords);
                        errorMapErrors[y * errorRes + x] = phiError;
                        errorMapFilters[y * errorRes + x] = true;
                    }
                }
            }

            // filter out pixels whose neighbour normals mostly disagree
            if (alphaInnerCircleFilter)
            {
                final int smoothCircleTargetSize = (int)(smoothCircleFilterPart * (2 * smoothCircleRadius + 1));
                int smoothSelectedSamplesTargetSize = smoothCircleTargetSize;
                if (smoothSelectedSamplesTargetSize < 3) smoothSelectedSamplesTargetSize = 3;

                final double thetaSmoothConfidence = Math.cos(smoothAngleThreshold);

                ArrayList<Vector3Double> selectedSmoothNormalSamples = new ArrayList<Vector3Double>();
                for(int x = 0; x < errorRes; x++)
                {
                    for(int y = smoothCircleRadius; y < errorResH - smoothCircleRadius || (y == smoothCircleRadius && debugState == null); y++)
                    {
                        Vector3Double nSeed = errorMapNormals[y * errorRes + x];
                        if (nSeed != null)
                        {
                            selectedSmoothNormalSamples.clear();
                            for(int k = -smoothCircleRadius; k <= smoothCircleRadius || (k == -smoothCircleRadius && debugState == null); k++)
                            {
                                int kx = x + k;
                                if (kx < 0) kx += errorRes;
                                if (kx >= errorRes) kx -= errorRes;
                                for(int h = -smoothCircleRadius; h <= smoothCircleRadius || (h == -smoothCircleRadius && debugState == null); h++)
                                {
                                    int hy = (y + h);
                                    if ((k != 0 || h != 0) && errorMapNormals[hy * errorRes + kx] != null)
                                    {
                                        selectedSmoothNormalSamples.add(errorMapNormals[hy * errorRes + kx]);
                                    }
                                }
                            }
                            if (selectedSmoothNormalSamples.size() < smoothSelectedSamplesTargetSize)
                            {
                                errorMapFilters[y * errorRes + x] = false;
                                if (debugState != null) continue;
                            }

                            int inconfidenceCount = 0;
                            Iterator<Vector3Double> iterator = selectedSmoothNormalSamples.iterator();
                            // without a pick state the first sample is taken unchecked
                            if (debugState == null && Math.abs(Geometry2.dot((Vector3Base) nSeed, (Vector3Base) iterator.next())) < thetaSmoothConfidence)
                            {
                                inconfidenceCount++;
                            }
                            while (iterator.hasNext())
                            {
                                // NOTE: allow normals in two opposite directions
                                double theta = Math.abs(Geometry2.dot((Vector3Base) nSeed, (Vector3Base) iterator.next()));
                                if (theta < thetaSmoothConfidence)
                                {
                                    inconfidenceCount++;
                                }
                            }
                            if (inconfidenceCount > 0.5 * selectedSmoothNormalSamples.size())
                            {
                                errorMapFilters[y * errorRes + x] = false;
                            }
                            else
                            {
                                errorMapFilters[y * errorRes + x] = true;
                            }
                        }
                    }
                }
            }

            // write the filtered normals into the final map
            switch(mode) {
                case INT, MEDIUM -> {
                    shadedMap = new BufferedImage(errorRes, errorResH, BufferedImage.TYPE_INT_ARGB);
                }
                default -> {
                    shadedMap = new BufferedImage(errorRes, errorRes, BufferedImage.TYPE_INT_ARGB);
                }
            }
            for(int x = 0; x < errorRes || (x == 0 && debugState == null); x++)
            {
                for(int y = 0; y < errorResH || (y == 0 && debugState == null); y++)
                {
                    if (errorMapFilters[y * errorRes + x])
                    {
                        int colorPart = Math.min((int) (double) Math.round(Math.log10(1.0 / errorMapErrors[y * errorRes + x])), 255);
                        normalMapCoords.set(errorMapNormals[y * errorRes + x]);
                        switch(mode) {
                            case MEDIUM -> {
                                writeEncodedPixel(x, y, normalMapCoords.x, normalMapCoords.y, normalMapCoords.z, colorPart, shadedMap);
                                if (debugState == null)
                                {
                                    writeDirectionPixel(x, y, normalMapCoords.x, normalMapCoords.y, normalMapCoords.z, colorPart, shadedMap);
                                    writeNormalPixel(x, y, normalMapCoords.x, normalMapCoords.y, normalMapCoords.z, colorPart, shadedMap);
                                }
                            }
                            case INT -> {
                                writeDirectionPixel(x, y, normalMapCoords.x, normalMapCoords.y, normalMapCoords.z, colorPart, shadedMap);
                                if (debugState == null)
                                {
                                    writeNormalPixel(x, y, normalMapCoords.x, normalMapCoords.y, normalMapCoords.z, colorPart, shadedMap);
                                }
                            }
                            default -> {
                                writeNormalPixel(x, y, normalMapCoords.x, normalMapCoords.y, normalMapCoords.z, colorPart, shadedMap);
                            }
                        }
                    }
                }
            }
        }
        return shadedMap;
    }
}
