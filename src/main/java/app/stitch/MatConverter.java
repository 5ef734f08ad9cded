package app.stitch;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Copies pixels between {@link BufferedImage}s and OpenCV {@link Mat}s. Colour Mats use OpenCV's
 * channel order: BGR for three channels, BGRA for four.
 */
public final class MatConverter {

    private MatConverter() {
    }

    /**
     * A Mat holding the image's pixels: CV_8UC1 for a grey image, CV_8UC4 (BGRA) for an image with
     * alpha, CV_8UC3 (BGR) otherwise.
     */
    public static Mat imageToMat(BufferedImage image) {
        if (image.getType() == BufferedImage.TYPE_BYTE_GRAY) {
            Mat mat = new Mat(image.getHeight(), image.getWidth(), CvType.CV_8UC1);
            mat.put(0, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData());
            return mat;
        }
        if (image.getColorModel().hasAlpha()) {
            BufferedImage abgr = convert(image, BufferedImage.TYPE_4BYTE_ABGR);
            byte[] data = ((DataBufferByte) abgr.getRaster().getDataBuffer()).getData();
            byte[] bgra = new byte[data.length];
            for (int i = 0; i < data.length; i += 4) {
                bgra[i] = data[i + 1];
                bgra[i + 1] = data[i + 2];
                bgra[i + 2] = data[i + 3];
                bgra[i + 3] = data[i];
            }
            Mat mat = new Mat(image.getHeight(), image.getWidth(), CvType.CV_8UC4);
            mat.put(0, 0, bgra);
            return mat;
        }
        BufferedImage bgr = convert(image, BufferedImage.TYPE_3BYTE_BGR);
        Mat mat = new Mat(image.getHeight(), image.getWidth(), CvType.CV_8UC3);
        mat.put(0, 0, ((DataBufferByte) bgr.getRaster().getDataBuffer()).getData());
        return mat;
    }

    /**
     * An image holding the Mat's pixels: grey for one channel, BGR for three, BGRA for four.
     * Mats of another depth are converted to 8 bit first, values saturating at 0 and 255.
     */
    public static BufferedImage matToImage(Mat mat) {
        Mat source = mat;
        if (mat.depth() != CvType.CV_8U) {
            source = new Mat();
            mat.convertTo(source, CvType.CV_8U);
        }
        int width = source.cols();
        int height = source.rows();
        switch (source.channels()) {
            case 1: {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
                source.get(0, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData());
                return image;
            }
            case 4: {
                byte[] bgra = new byte[width * height * 4];
                source.get(0, 0, bgra);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
                byte[] data = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
                for (int i = 0; i < bgra.length; i += 4) {
                    data[i] = bgra[i + 3];
                    data[i + 1] = bgra[i];
                    data[i + 2] = bgra[i + 1];
                    data[i + 3] = bgra[i + 2];
                }
                return image;
            }
            case 3: {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
                source.get(0, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData());
                return image;
            }
            default: {
                // other channel counts: the first channel as grey
                Mat first = new Mat();
                Core.extractChannel(source, first, 0);
                return matToImage(first);
            }
        }
    }

    private static BufferedImage convert(BufferedImage image, int type) {
        if (image.getType() == type) {
            return image;
        }
        BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(), type);
        Graphics2D graphics = converted.createGraphics();
        graphics.setComposite(AlphaComposite.Src);
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return converted;
    }
}
