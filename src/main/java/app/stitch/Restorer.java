/*
 * Tries to recover a transform between a computed image and a marker image for each of 195
 * numbered frames, retrying on a preprocessed computed image when the first result fails the same
 * isValid(10, 0.9) check. main reads a ground-truth image carrying depth and a computed image per
 * frame and asks ImageUtils for the transform. On failure, mode 3 inpaints the regions that
 * computeMask flags from the truth depth, and mode 4 halves the resolution with downsampleMin,
 * before trying again. The helpers share only the static string table built once at class load,
 * which supplies paths, format patterns and log text.
 */
package app.stitch;

import app.image.FormatVersion;
import app.image.Frame2;
import annotations2.NotNull;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Range;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

import unnamed.Log;

public class Restorer {
    /**
     * Looked up by fixed index for paths, String.format patterns and log messages; it has 25 slots
     * and is filled once by the static block below.
     */
    private static final String[] strings;

    static {
        // Each blob holds length-prefixed chunks, XOR-encoded with a per-blob key and a per-position key
        String[] table = new String[25];
        int count = 0;
        String[] blobs = {"", ""};
        char[] firstChunkLengths = {'\u0013', '\u0015'};
        int[] blobKeys = {60, 40};
        for (int blob = 0; blob < blobs.length; blob++) {
            String data = blobs[blob];
            int dataLength = data.length();
            char chunkLength = firstChunkLengths[blob];
            int pos = -1;
            // An empty blob fills the whole table with empty strings instead of decoding.
            // Otherwise each chunk is decoded in place and interned into the next free slot, and
            // the char right after a chunk gives the next chunk's length.
            if (data.isEmpty()) Arrays.fill(table, ""); else while (true) {
                pos++;
                char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                int index = 0;
                do {
                    int positionKey;
                    switch (index % 7) {
                        case 0:
                            positionKey = 109;
                            break;
                        case 1:
                            positionKey = 52;
                            break;
                        case 2:
                            positionKey = 96;
                            break;
                        case 3:
                            positionKey = 34;
                            break;
                        case 4:
                            positionKey = 8;
                            break;
                        case 5:
                            positionKey = 18;
                            break;
                        default:
                            positionKey = 77;
                            break;
                    }
                    // The position key cycles with period seven and is combined with the blob key;
                    // XOR with the same key twice returns the input, so one routine both encodes
                    // and decodes.
                    chars[index] = (char) (chars[index] ^ (blobKeys[blob] ^ positionKey));
                    index++;
                } while (index < chars.length);
                table[count++] = new String(chars).intern();
                pos += chunkLength;
                // Decoding stops once the cursor reaches the end of the blob; count is not reset,
                // so the second blob's entries follow the first's.
                if (pos >= dataLength) {
                    break;
                }
                chunkLength = data.charAt(pos);
            }
        }
        strings = table;
    }

    public static void main(String[] args) {
        // The OpenCV native library must be loaded before any Mat is created or any Imgproc, Photo
        // or Imgcodecs call is made.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);

        // Chooses the experiment: 3 runs the inpainting retry loop, 4 runs the half-resolution
        // retry loop, and any other value returns without work.
        int mode = 5;

        if (mode == 3) {
            for (int part = 0; part < 195; part++) {
                Path truthDir = Paths.get(strings[18]);
                Path computedImg = truthDir.resolve(String.format(strings[21], part, part));
                Path truthImg = truthDir.resolve(String.format(strings[13], part, part));
                String markerOut = String.format(strings[11], part, part);

                BufferedImage truth;
                try {
                    truth = ImageIO.read(truthImg.toFile());
                } catch (IOException ignored) {
                    // A read failure ends main entirely, skipping all remaining parts, whereas an
                    // empty computed or marker Mat below only skips this part.
                    return;
                }

                Frame2 truthFrame = Frame2.fromImage(truth, FormatVersion.FORMAT_V1);
                // IMREAD_UNCHANGED keeps the stored channel count and depth instead of converting
                // to 8-bit BGR.
                Mat computedMat = Imgcodecs.imread(computedImg.toString(), Imgcodecs.IMREAD_UNCHANGED);
                Mat markerMat = ImageUtils.loadMarkerMat(truthDir, markerOut, 8,
                        "", 4, strings[1]);

                if (computedMat.empty() || markerMat.empty()) {
                    Log.LOG.error(strings[5]);
                    continue;
                }

                Transform copy = ImageUtils.computeHomography(computedMat, markerMat, truthFrame);
                if (!copy.isValid(10, 0.9)) {
                    Log.LOG.info(strings[14] + part + strings[17] + part);

                    // Pixels flagged 255 by computeMask are filled by tile-wise inpainting, then
                    // the transform is recomputed on the filled image.
                    Mat processed = inpaintTiles(computedMat, computeMask(truthFrame));

                    copy = ImageUtils.computeHomography(processed, markerMat, truthFrame);
                }
                if (!copy.isValid(10, 0.9)) {
                    // Still doesnt work
                    Log.LOG.info(strings[23] + part + strings[6] + part);
                }
            }
            return;
        }

        if (mode != 4) {
            return;
        }

        for (int frame = 0; frame < 195; frame++) {
            Path truthDir = Paths.get(strings[10]);
            Path computedImg = truthDir.resolve(String.format(strings[15], frame, frame));
            Path truthImg = truthDir.resolve(String.format(strings[7], frame, frame));
            String markerOut = String.format(strings[3], frame, frame);

            BufferedImage truth;
            try {
                truth = ImageIO.read(truthImg.toFile());
            } catch (IOException ignored) {
                Log.LOG.error(strings[2]);
                return;
            }

            Frame2 truthFrame = Frame2.fromImage(truth, FormatVersion.FORMAT_V1);
            Mat computedMat = Imgcodecs.imread(computedImg.toString(), Imgcodecs.IMREAD_UNCHANGED);
            Mat markerMat = ImageUtils.loadMarkerMat(truthDir, markerOut, 8,
                    "", 4, strings[4]);

            if (computedMat.empty() || markerMat.empty()) {
                Log.LOG.error(strings[24]);
                continue;
            }

            Transform homography = ImageUtils.computeHomography(computedMat, markerMat, truthFrame);
            if (!homography.isValid(10, 0.9)) {
                Log.LOG.info(strings[0] + frame + strings[9] + frame + strings[19]);

                // Half size uses integer division, so an odd width or height drops its last column
                // or row; downsampleMin writes its picked pixels into this Mat.
                Mat smallAdjusted = new Mat(computedMat.height() / 2, computedMat.width() / 2, computedMat.type());

                // Returns a truth frame at the same half resolution, taken from the same 2x2
                // positions as smallAdjusted, so the image and its depth stay aligned.
                Frame2 compressedTruth = downsampleMin(computedMat, truthFrame, smallAdjusted);

                homography = ImageUtils.computeHomography(smallAdjusted, markerMat, compressedTruth);
                if (!homography.isValid(10, 0.9)) {
                    Log.LOG.info(strings[22] + frame + strings[16] + frame + strings[12]);

                    smallAdjusted = new Mat(computedMat.height() / 2, computedMat.width() / 2, computedMat.type());

                    compressedTruth = downsampleMin(computedMat, truthFrame, smallAdjusted);

                    homography = ImageUtils.computeHomography(smallAdjusted, markerMat, compressedTruth);
                }
            }

            if (!homography.isValid(10, 0.9)) {
                Log.LOG.info(strings[22] + frame + strings[16] + frame + strings[8]);
            } else {
                // Only a transform that passes the check is printed, on a new line after the frame
                // number.
                Log.LOG.info(strings[22] + frame + strings[16] + frame + "\n" + homography.describe());
            }
        }
    }

    /**
     * Inpaints the image in 108-pixel tiles, each widened by a 10-pixel margin so Telea inpainting
     * sees context across tile borders, then crops each result back to its tile and glues the
     * tiles row by row. Example with width 250: three tile columns; the last covers 216..250, is
     * inpainted over 206..250 and keeps local columns 10..44. The mask must match the image size,
     * and the output is 8-bit three-channel.
     */
    private static Mat inpaintTiles(Mat adjusted, Mat computeMask) {
        Mat gluedY = null;

        int tileSize = 108;
        int margin = 10;
        for (int tileY = 0; tileY < (adjusted.height() - 1) / tileSize + 1; tileY++) {
            Mat gluedX = null;

            int minTileY = tileY * tileSize;

            int truncatedMinInpaintY = Math.max(minTileY - margin, 0);
            int truncatedMaxInpaintY = Math.min(minTileY + tileSize + margin, adjusted.height());
            // Offset of the tile start inside the padded region: 0 on the first tile row, where
            // the margin is clipped at the edge, and 10 on every later one.
            int truncatedMinTileY = minTileY - truncatedMinInpaintY;
            int truncatedMaxTileY = Math.min(truncatedMinTileY + tileSize, truncatedMaxInpaintY - truncatedMinInpaintY);

            Range yrange = new Range(truncatedMinInpaintY, truncatedMaxInpaintY);
            Range trangey = new Range(truncatedMinTileY, truncatedMaxTileY);

            for (int tileX = 0; tileX < (adjusted.width() - 1) / tileSize + 1; tileX++) {
                int minTileX = tileX * tileSize;
                int truncatedMinInpaintX = Math.max(minTileX - margin, 0);
                int truncatedMaxInpaintX = Math.min(minTileX + tileSize + margin, adjusted.width());
                int truncatedMinTileX = minTileX - truncatedMinInpaintX;
                int truncatedMaxTileX = Math.min(truncatedMinTileX + tileSize, truncatedMaxInpaintX - truncatedMinInpaintX);

                // trangex holds the absolute padded x range used to cut the input, while xrange
                // holds the tile core in the padded result's local coordinates; on the y side the
                // two names are the other way round.
                Range trangex = new Range(truncatedMinInpaintX, truncatedMaxInpaintX);
                Range xrange = new Range(truncatedMinTileX, truncatedMaxTileX);

                Mat submat = adjusted.submat(yrange, trangex);
                Mat submatMask = computeMask.submat(yrange, trangex);

                Mat out = new Mat(submat.size(), CvType.CV_8UC3);

                // Radius 5 is the neighbourhood Telea uses for each filled pixel; nonzero mask
                // pixels are the ones replaced.
                Photo.inpaint(submat, submatMask, out, 5, Photo.INPAINT_TELEA);

                if (gluedX == null) {
                    gluedX = out.submat(trangey, xrange);
                    continue;
                }

                // hconcat writes back into gluedX, growing the row strip by one tile width each
                // step.
                Core.hconcat(Arrays.asList(gluedX, out.submat(trangey, xrange)), gluedX);
            }

            if (gluedY == null) {
                gluedY = gluedX;
                continue;
            }

            // Every row strip spans the full image width, so vconcat can stack them.
            Core.vconcat(Arrays.asList(gluedY, gluedX), gluedY);
        }
        return gluedY;
    }

    /**
     * Halves resolution by keeping, in each 2x2 block, the pixel whose truth depth is smallest,
     * with missing depth counted as infinite so it loses to any real depth. If the computed image
     * and truth sizes differ it logs, returns truth unchanged and leaves adjustedOut untouched.
     * adjustedOut must already be at least half size.
     */
    @NotNull
    private static Frame2 downsampleMin(@NotNull Mat adjusted, @NotNull Frame2 truth, @NotNull Mat adjustedOut) {
        if (adjusted.height() != truth.getHeight() || adjusted.width() != truth.getWidth()) {
            Log.LOG.error(strings[20]);
            return truth;
        }

        int resizedWidth = adjusted.width() / 2;
        int resizedHeight = adjusted.height() / 2;

        Mat truthMat = toMatWithInfinity(truth);

        Mat adjustedMat = MatConverter.imageToMat(truth.getImage());
        Mat newAdjustedMat = new Mat(resizedHeight, resizedWidth, adjustedMat.type());

        for (int y = 0; y < resizedHeight; y++) {
            for (int x = 0; x < resizedWidth; x++) {
                // argmin indexes the block in reading order: 0 top-left, 1 top-right, 2
                // bottom-left, 3 bottom-right. argmin / 2 is the row offset and argmin % 2 the
                // column offset, so argmin 2 maps to (y*2+1, x*2). Strict comparisons keep the
                // earliest pixel on ties, and a block with no depth keeps 0.
                int argmin = 0;
                if (truthMat.get(y * 2, x * 2 + 1)[0] < truthMat.get(y * 2 + argmin / 2, x * 2 + argmin % 2)[0]) {
                    argmin = 1;
                }
                if (truthMat.get(y * 2 + 1, x * 2)[0] < truthMat.get(y * 2 + argmin / 2, x * 2 + argmin % 2)[0]) {
                    argmin = 2;
                }
                if (truthMat.get(y * 2 + 1, x * 2 + 1)[0] < truthMat.get(y * 2 + argmin / 2, x * 2 + argmin % 2)[0]) {
                    argmin = 3;
                }

                // The same chosen position feeds both outputs: the truth image's pixel goes into
                // the new truth Mat and the computed pixel into adjustedOut.
                newAdjustedMat.put(y, x, adjustedMat.get(y * 2 + argmin / 2, x * 2 + argmin % 2));
                adjustedOut.put(y, x, adjusted.get(y * 2 + argmin / 2, x * 2 + argmin % 2));
            }

        }

        return Frame2.fromImage(MatConverter.matToImage(newAdjustedMat), FormatVersion.FORMAT_V1);
    }

    /**
     * Copies depth into a float Mat, storing zero depth as positive infinity so that minimum
     * searches pass over pixels without depth.
     */
    private static Mat toMatWithInfinity(Frame2 f) {
        Mat out = new Mat(f.getHeight(), f.getWidth(), CvType.CV_32F);

        for (int x = 0; x < f.getWidth(); x++) {
            for (int y = 0; y < f.getHeight(); y++) {
                double val = f.getDepth(x, y);

                if (val == 0) {
                    val = Double.POSITIVE_INFINITY;
                }

                out.put(y, x, val);
            }
        }
        return out;
    }

    /**
     * Builds an 8-bit inpainting mask from truth depth: 255 where a pixel has no depth or stands
     * out above its neighbourhood, 0 elsewhere. Local mean and variance use normalized blurring:
     * blurring depth and the valid-pixel map with the same 7x7 kernel and dividing one by the
     * other averages only over pixels that have depth.
     */
    private static Mat computeMask(Frame2 truth) {
        Mat mat = new Mat(truth.getHeight(), truth.getWidth(), CvType.CV_32F);
        Mat binary = new Mat(truth.getHeight(), truth.getWidth(), CvType.CV_8U);
        Mat bluredDepthMat = new Mat(truth.getHeight(), truth.getWidth(), CvType.CV_32F);
        Mat bluredBinaryMat = new Mat(truth.getHeight(), truth.getWidth(), CvType.CV_32F);

        Mat stdDevMat = new Mat(truth.getHeight(), truth.getWidth(), CvType.CV_32F);

        for (int x = 0; x < truth.getWidth(); x++) {
            for (int y = 0; y < truth.getHeight(); y++) {
                double val = truth.getDepth(x, y);

                mat.put(y, x, val);
                binary.put(y, x, val == 0 ? 0 : 1);
            }
        }

        int blurRadius = 7; // must be odd

        Imgproc.GaussianBlur(mat, bluredDepthMat, new Size(blurRadius, blurRadius), 0);
        Imgproc.GaussianBlur(binary, bluredBinaryMat, new Size(blurRadius, blurRadius), 0);

        for (int x = 0; x < truth.getWidth(); x++) {
            for (int y = 0; y < truth.getHeight(); y++) {
                // The floor keeps the division finite where no neighbour has depth.
                double values = Math.max(bluredBinaryMat.get(y, x)[0], 0.0001);
                double mu = bluredDepthMat.get(y, x)[0] / values;

                double diff = mat.get(y, x)[0] - mu;

                if (mat.get(y, x)[0] == 0) {
                    // Pixels without depth add nothing to the variance sum.
                    diff = 0;
                }

                diff = diff * diff;

                stdDevMat.put(y, x, diff);
            }
        }

        Imgproc.GaussianBlur(stdDevMat, stdDevMat, new Size(blurRadius, blurRadius), 0);

        // The binary matrix has already been blurred, so it is reused for the mask
        Mat computeMask = binary;

        for (int x = 0; x < truth.getWidth(); x++) {
            for (int y = 0; y < truth.getHeight(); y++) {
                double values = Math.max(bluredBinaryMat.get(y, x)[0], 0.0001);
                double mu = bluredDepthMat.get(y, x)[0] / values;

                // Variance is normalized by the same valid weight as the mean before the square
                // root.
                double sigma = Math.sqrt(stdDevMat.get(y, x)[0] / values);

                // A pixel with depth is kept unless the spread exceeds 0.05 and its depth exceeds
                // mu + sigma / 8. Example: mu 1.0 and sigma 0.16 give a threshold of 1.02, so
                // depth 1.03 becomes 255 and 1.01 stays 0; with sigma 0.04 the pixel stays 0
                // whatever its depth.
                boolean compMask = mat.get(y, x)[0] != 0
                        && (!(sigma > 0.05) || !(mat.get(y, x)[0] > mu + sigma / 8));

                computeMask.put(y, x, compMask ? 0 : 255);
            }
        }

        return computeMask;
    }
}
