package app.stitch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;
import org.opencv.features2d.SIFT;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;
import app.image.Frame2;

/**
 * OpenCV helpers for matching images: feature detectors and matchers, marker images, and the
 * homography between two images.
 */
public final class ImageUtils {

	/** Ratio of the best to the second best match distance below which a match is kept. */
	private static final double RATIO = 0.75;
	/** Largest reprojection error, in pixels, of an inlier of the homography. */
	private static final double RANSAC_THRESHOLD = 3.0;

	/** Shared mode marker that the feature cache and the tool path test against null; set at class load. */
	private static String mode;

	static {
		if (getMode() == null) {
			setMode("");
		}
	}

	private ImageUtils() {
	}

	public static String getMode() {
		return mode;
	}

	public static void setMode(String value) {
		mode = value;
	}

	/**
	 * The image shrunk by a whole factor: each side divided by {@code factor} (area averaging);
	 * the image itself for a factor of 1 or less.
	 */
	public static Mat resize(@TypeUseAnnotation Mat image, int factor) {
		if (factor <= 1 || isEmpty(image)) {
			return image;
		}
		Mat resized = new Mat();
		Size size = new Size(Math.max(1, image.cols() / factor), Math.max(1, image.rows() / factor));
		Imgproc.resize(image, resized, size, 0, 0, Imgproc.INTER_AREA);
		return resized;
	}

	/**
	 * Writes key points to a text file, one a line: x, y, size, angle, response, octave and class id.
	 */
	public static void writeKeyPoints(@TypeUseAnnotation String file, @TypeUseAnnotation MatOfKeyPoint keyPoints) {
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Paths.get(file), StandardCharsets.UTF_8))) {
			for (KeyPoint k : keyPoints.toArray()) {
				out.println(k.pt.x + " " + k.pt.y + " " + k.size + " " + k.angle + " " + k.response + " " + k.octave
						+ " " + k.class_id);
			}
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/**
	 * Reads key points written by {@link #writeKeyPoints(String, MatOfKeyPoint)}; none when the file
	 * can not be read.
	 */
	public static MatOfKeyPoint readKeyPoints(@TypeUseAnnotation String file) {
		List<KeyPoint> points = new ArrayList<>();
		try (BufferedReader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] v = line.trim().split("\\s+");
				if (v.length < 7) {
					continue;
				}
				points.add(new KeyPoint(Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]),
						Float.parseFloat(v[3]), Float.parseFloat(v[4]), Integer.parseInt(v[5]), Integer.parseInt(v[6])));
			}
		} catch (IOException | NumberFormatException e) {
			points.clear();
		}
		MatOfKeyPoint result = new MatOfKeyPoint();
		result.fromList(points);
		return result;
	}

	public static boolean isEmpty(@TypeUseMarker Mat image) {
		return image == null || image.empty();
	}

	public static Feature2D createDetector(@TypeUseAnnotation FeatureType type) {
		switch (type) {
			case SIFT:
			default:
				return SIFT.create();
		}
	}

	public static DescriptorMatcher createMatcher(@TypeUseAnnotation FeatureType type) {
		switch (type) {
			case SIFT:
			default:
				return DescriptorMatcher.create(DescriptorMatcher.FLANNBASED);
		}
	}

	/**
	 * Reads a marker image, named by the name, infix and extension, from a folder, with the given
	 * bits per channel (8 or 16) and number of channels (1, 3 or 4); an empty image when it can not
	 * be read.
	 */
	public static Mat loadMarkerMat(@TypeUseAnnotation Path folder, @TypeUseAnnotation String name, int bits, @TypeUseAnnotation String infix,
			int channels, @TypeUseAnnotation String extension) {
		Mat image = Imgcodecs.imread(folder.resolve(name + infix + extension).toString(), Imgcodecs.IMREAD_UNCHANGED);
		if (image.empty()) {
			return image;
		}
		if (image.channels() != channels) {
			Mat converted = new Mat();
			int code;
			if (channels == 1) {
				code = image.channels() == 4 ? Imgproc.COLOR_BGRA2GRAY : Imgproc.COLOR_BGR2GRAY;
			} else if (channels == 3) {
				code = image.channels() == 1 ? Imgproc.COLOR_GRAY2BGR : Imgproc.COLOR_BGRA2BGR;
			} else {
				code = image.channels() == 1 ? Imgproc.COLOR_GRAY2BGRA : Imgproc.COLOR_BGR2BGRA;
			}
			Imgproc.cvtColor(image, converted, code);
			image = converted;
		}
		int depth = bits <= 8 ? CvType.CV_8U : CvType.CV_16U;
		if (image.depth() != depth) {
			Mat converted = new Mat();
			double scale = image.depth() == CvType.CV_16U && depth == CvType.CV_8U ? 1.0 / 256 : image.depth() == CvType.CV_8U && depth == CvType.CV_16U ? 256 : 1;
			image.convertTo(converted, CvType.makeType(depth, image.channels()), scale);
			image = converted;
		}
		return image;
	}

	/**
	 * The homography that maps the marker image onto the computed image, found from matched SIFT
	 * features; features of the marker are looked for only where the truth frame has depth. Its
	 * count is the number of inlier matches (0 when none was found).
	 */
	public static Transform computeHomography(@TypeUseAnnotation Mat computed, @TypeUseAnnotation Mat marker, @TypeUseMarker Frame2 truth) {
		Feature2D detector = createDetector(FeatureType.SIFT);
		Mat markerMask = new Mat();
		if (truth != null && truth.getWidth() == marker.cols() && truth.getHeight() == marker.rows()) {
			markerMask = Mat.zeros(marker.rows(), marker.cols(), CvType.CV_8UC1);
			for (int y = 0; y < truth.getHeight(); y++) {
				for (int x = 0; x < truth.getWidth(); x++) {
					if (truth.getDepth(x, y) != 0) {
						markerMask.put(y, x, 255);
					}
				}
			}
		}
		MatOfKeyPoint markerPoints = new MatOfKeyPoint(), computedPoints = new MatOfKeyPoint();
		Mat markerDescriptors = new Mat(), computedDescriptors = new Mat();
		detector.detectAndCompute(toGray(marker), markerMask, markerPoints, markerDescriptors);
		detector.detectAndCompute(toGray(computed), new Mat(), computedPoints, computedDescriptors);
		Mat identity = Mat.eye(3, 3, CvType.CV_64FC1);
		if (markerDescriptors.empty() || computedDescriptors.empty()) {
			return new Transform(identity, 0);
		}
		List<MatOfDMatch> knn = new ArrayList<>();
		createMatcher(FeatureType.SIFT).knnMatch(markerDescriptors, computedDescriptors, knn, 2);
		KeyPoint[] from = markerPoints.toArray(), to = computedPoints.toArray();
		List<Point> source = new ArrayList<>(), target = new ArrayList<>();
		for (MatOfDMatch pair : knn) {
			DMatch[] matches = pair.toArray();
			if (matches.length == 2 && matches[0].distance < RATIO * matches[1].distance) {
				source.add(from[matches[0].queryIdx].pt);
				target.add(to[matches[0].trainIdx].pt);
			}
		}
		if (source.size() < 4) {
			return new Transform(identity, 0);
		}
		MatOfPoint2f sourcePoints = new MatOfPoint2f(source.toArray(new Point[0]));
		MatOfPoint2f targetPoints = new MatOfPoint2f(target.toArray(new Point[0]));
		MatOfByte inliers = new MatOfByte();
		Mat homography = Calib3d.findHomography(sourcePoints, targetPoints, Calib3d.RANSAC, RANSAC_THRESHOLD, inliers);
		if (homography.empty()) {
			return new Transform(identity, 0);
		}
		return new Transform(homography, Core.countNonZero(inliers));
	}

	private static Mat toGray(Mat image) {
		Mat gray = image;
		if (image.channels() != 1) {
			gray = new Mat();
			Imgproc.cvtColor(image, gray, image.channels() == 4 ? Imgproc.COLOR_BGRA2GRAY : Imgproc.COLOR_BGR2GRAY);
		}
		if (gray.depth() != CvType.CV_8U) {
			Mat scaled = new Mat();
			Core.normalize(gray, scaled, 0, 255, Core.NORM_MINMAX, CvType.CV_8U);
			gray = scaled;
		}
		return gray;
	}
}
