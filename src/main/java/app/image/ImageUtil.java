package app.image;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import annotations2.TypeUseMarker;
import geometry.MutablePoint2d;
import geometry.MutablePoint2i;
import geometry.Point4Float;
import unnamed.ImageFormat;
import unnamed.ImageWriter;
import unnamed.Log;
import unnamed.ColorIndex;
import unnamed.ProgressTask;
import unnamed.Settings4;
import unnamed.Facing;
import unnamed.MemoryUtil;

public class ImageUtil {
    private static final String[] strings;

    // Decodes the two packed string tables; every segment is preceded by its length
    static {
        String[] decoded = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '\u0007';
        int pos = -1;
        int key = 112;
        boolean firstTable = true;
        if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 95;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (!firstTable) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '&';
            pos = -1;
            key = 87;
            firstTable = false;
        }
        strings = decoded;
    }

    public static MutablePoint2i computeSize(final int x, final int y, final int width, final int height,
                                             final double R, final double pixelSize, final int minSize, final int maxSize) {
        final double l = 2 * Math.PI * (Math.cos(Math.PI * (height / 2.0 - y) / height) * R) / pixelSize;
        final double h = Math.PI * R / pixelSize;
        int w = (int) (0.5 * width / l);
        int z = (int) (0.5 * height / h);
        if (w > maxSize) w = maxSize;
        if (z > maxSize) z = maxSize;
        if (w < minSize) w = minSize;
        if (z < minSize) z = minSize;
        return new MutablePoint2i(w, z);
    }

    public static MutablePoint2d computeStep(final int ih, final int jh, final int width, final int height, final double R) {
        final double l = 2 * Math.PI * (Math.cos(Math.PI * (height / 2.0 - jh) / height) * R) / width;
        final double h = Math.PI * R / height;
        return new MutablePoint2d(l, h);
    }

    public static int computeSamplePoint(final float r, final FormatVersion format, final FilterType d) {
        final ColorIndex index = new ColorIndex(format, r);
        if (index.getRed() > 1) {
            return 0;
        }
        return index.sampleCoords(0.5, 0.5, format, d);
    }

    public static int computeIndex(final float normX, final float normY, final float normZ, final int originX, final int originY, final FormatVersion format) {
        final double r = Math.sqrt(normX * normX + normY * normY + normZ * normZ);
        final MutablePoint2d point = Facing.toPixel(normX, normY, normZ, originX, originY);
        return ColorIndex.sampleFormat(format, r, point.x, point.y, originX, originY);
    }

    public static void renderImage(final ProgressTask task, final float R, final List<Point4Float> f, final String path, final String name, final int pixelSize, final boolean c, final FormatVersion format, final FilterType d) {
        long time = Calendar.getInstance().getTimeInMillis();
        final Settings4[] profilerActive = Holder.getSettings();
        BufferedImage image;
        createImage:
        {
            if (format.hasAlpha()) {
                image = new BufferedImage(pixelSize, pixelSize / 2, 2);
                if (profilerActive != null) {
                    break createImage;
                }
            }
            image = new BufferedImage(pixelSize, pixelSize / 2, 1);
        }
        final Frame2 buffer = Frame2.fromImage(image, format);
        if (buffer == null) {
            Log.LOG.error(strings[8]);
            return;
        }
        final Iterator<Point4Float> iterator = f.iterator();
        // without settings the first point is drawn before the iterator is checked
        boolean skipCheck = profilerActive == null;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            final Point4Float point = iterator.next();
            buffer.drawPoint(point.x, point.y, point.z, d);
        }
        String p = path;
        if (p.endsWith(strings[12])) {
            p = p.substring(0, p.length() - strings[1].length());
        }
        final String extension = ImageFormat.PNG.extension();
        final Path fileName = Paths.get(p + strings[9] + extension);
        ImageWriter.write(image, fileName.toFile(), ImageFormat.PNG);
        MemoryUtil.report(strings[10], time);
        saveImage(buffer, fileName);
    }

    public static void saveImage(@TypeUseMarker final Frame2 buffer, final Path fileName) {
        final Settings4[] profilerActive = Holder.getSettings();
        if (buffer == null) {
            Log.LOG.error(strings[7]);
            return;
        }
        if (buffer.getWidth() <= 2048) {
            Log.LOG.warn(strings[15] + fileName + strings[11] + buffer.getWidth());
        }
        final int bigSize = 2048;
        int newSize = 2048;
        chooseSize:
        {
            if (buffer.getWidth() > 5000) {
                newSize = 4096;
                if (profilerActive != null) {
                    break chooseSize;
                }
            }
            newSize = bigSize;
        }
        final String s = fileName.toString();
        final String newName = s.replace(strings[3], strings[13]);
        final Path newPath = Paths.get(newName);
        final Frame2 scaled = Frame2.resize(buffer, newSize, false);
        ImageWriter.write(scaled.getImage(), newPath.toFile(), ImageFormat.PNG);
        newSize /= 2;
        final Path smallPath = Paths.get(newPath.toString().replace(strings[6], strings[0]));
        ImageWriter.write(Frame2.resize(scaled, newSize, false).getImage(), smallPath.toFile(), ImageFormat.PNG);
    }

    public static double compareImages(Frame2 buffer, Frame2 second) {
        final Settings4[] profilerActive = Holder.getSettings();
        if (buffer.getWidth() != second.getWidth()) {
            Log.LOG.warn(strings[4]);
            if (buffer.getWidth() > second.getWidth()) {
                buffer = Frame2.resize(buffer, second.getWidth(), true);
            }
            if (second.getWidth() > buffer.getWidth()) {
                second = Frame2.resize(second, buffer.getWidth(), true);
            }
        }
        float sum = 0.0f;
        float peak = 1.0E-10f;
        int count = 0;
        final float[][] doublesL = new float[buffer.getWidth()][buffer.getHeight()];
        Log.LOG.debug(String.format(strings[5], buffer.getWidth(), buffer.getHeight()));
        // without settings the first pass of each loop runs before its bound is checked
        for (int x = 0; (profilerActive == null && x == 0) || x < buffer.getWidth(); ++x) {
            for (int y = 0; (profilerActive == null && y == 0) || y < buffer.getHeight(); ++y) {
                final double area1 = buffer.getPixel(x, y);
                final double area2 = second.getPixel(x, y);
                if (area1 == 0.0 || (area2 == 0.0 && profilerActive != null)) {
                    continue;
                }
                final float delta = (float) (Math.abs(area1 - area2) / area1);
                sum += delta;
                peak = Math.max(peak, delta);
                doublesL[x][y] = delta;
                ++count;
            }
        }
        if (count == 0) {
            Log.LOG.error(strings[14]);
            return 0.0;
        }
        final double avg = sum / count;
        Log.LOG.debug(String.format(strings[2], 100.0 * avg, 100.0f * count / buffer.getWidth() / buffer.getHeight()));
        final float pov = (float) avg;
        final BufferedImage image = new BufferedImage(buffer.getWidth(), buffer.getHeight(), 5);
        for (int x = 0; (profilerActive == null && x == 0) || x < buffer.getWidth(); ++x) {
            for (int y = 0; (profilerActive == null && y == 0) || y < buffer.getHeight(); ++y) {
                image.setRGB(x, y, ImageWriter.colorFor(doublesL[x][y] / pov).getRGB());
            }
        }
        return avg;
    }

    protected ImageUtil() {
    }
}
