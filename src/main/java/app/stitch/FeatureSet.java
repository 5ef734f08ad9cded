/*
 * Holds one image together with the OpenCV keypoints and descriptors found in it, plus an index, a
 * scale, bounds and a transform for callers to use. Features come from one of three places: passed
 * in directly, read back from cache files, or computed with a Feature2D detector. loadOrDetect
 * combines the last two, trying the cache first and writing it after a fresh detection. Every load
 * or detection starts with reset, so fields from an earlier call never mix with new ones.
 */
package app.stitch;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.logging.log4j.Logger;
import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.Feature2D;
import org.opencv.imgcodecs.Imgcodecs;

import unnamed.Log;

public class FeatureSet {

	/**
	 * Defaults of -1 and null mark a set that has no index, scale, bounds or transform yet; reset
	 * restores exactly these values.
	 */
	int index = -1;
	double scale = -1;
    Mat image = null;
	double[] bounds = null;
	/**
	 * Descriptors and keypoints start as empty matrices rather than null, so detectAndCompute can
	 * fill them in place.
	 */
	Mat descriptors = new Mat();
	MatOfKeyPoint keypoints = new MatOfKeyPoint();
    double[] transform = null;

    private static final String[] labels;
    static {
        // decodes the string table: each chunk is XOR-ed with a key and a 7-entry mask
        String[] strings = new String[5];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = 26;
        int key = 41;
        boolean secondPart = false;
        int pos = -1;
        // When the packed data is empty, decoding is skipped and all five slots are filled at
        // once.
        if (data.isEmpty()) Arrays.fill(strings, ""); else while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 21;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 111;
                        break;
                    case 4:
                        mask = 110;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 99;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            // Chunks are chained: the char right after each chunk gives the next chunk's length.
            if (pos < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Once the first data string is used up, the loop restarts one time with a second
            // string, a new starting length and a new key; running out again ends it.
            data = "";
            length = data.length();
            chunkLength = 38;
            key = 69;
            secondPart = true;
            pos = -1;
        }
        labels = strings;
    }

    FeatureSet() {

    }

    /**
     * Stores the given matrix references and leaves index, scale, bounds and transform at their
     * unset defaults.
     */
    FeatureSet(Mat img, Mat desc, MatOfKeyPoint key) {
        this.image = img;
        descriptors = desc;
        keypoints = key;
    }

	FeatureSet (int idx, double scale, Mat img, Mat desc, MatOfKeyPoint key, double[] bb, double[] to) {

	    index = idx;
        this.scale = scale;
		image = img;
        bounds = bb;
		descriptors = desc;
		keypoints = key;
		transform = to;
	}

	FeatureSet(int ref, Path keypoint, Path descriptor, Path img) {
		loadCache( ref, keypoint, descriptor, img);
	}

	// Creates keypoints and descriptors from the image by either loading from
	// cache or detecting it.
	FeatureSet(Path cache, String id, int ref, Mat img, int f, Feature2D builder) {

		loadOrDetect(cache, id, ref, img, f, builder);
	}

	/**
	 * Detects on the image at its given size, whereas detect resizes first; the empty Mat is a
	 * mask that lets detection cover the whole image.
	 */
	FeatureSet (Mat img, Feature2D builder, int i, double zoom, double[] bb) {
		index = i;
		scale = zoom;
        image = img;
        bounds = bb;

        builder.detectAndCompute(image, new Mat(), keypoints, descriptors);
	}

    private void reset() {
        index = -1;
        scale = -1;
        image = null;
        bounds = null;
        descriptors = new Mat();
        keypoints = new MatOfKeyPoint();
        transform = null;
    }

	// Creates keypoints and descriptors from the image.
	public void detect(Mat img, Feature2D builder, int f) {
        // Clearing first drops any earlier index, scale, bounds and transform, so after this call
        // only image, keypoints and descriptors are set.
        reset();

        image = ImageUtils.resize(img, f);
        builder.detectAndCompute(image, new Mat(), keypoints, descriptors);
    }

	// loads all fields from cache, or detects and caches them
	private void loadOrDetect (Path cache, String id, int ref, Mat img, int f, Feature2D builder) {

        // Only whether this mode is null matters below: it decides whether a cache hit is kept.
        String si = ImageUtils.getMode();

        reset();

		// cache file paths
		Path keypoint, descriptor, image;

		// Each cache name is a format pattern from the label table filled with id and ref, so a
		// different id or ref maps to separate files.
		keypoint = cache.resolve(String.format(labels[2], id, ref));
		descriptor = cache.resolve(String.format(labels[1], id, ref));
		image = cache.resolve(String.format(labels[4], id, ref));

		// All three files must exist, or the cache is treated as absent. When the mode is null, a
		// successful load is still followed by a fresh detection that overwrites the loaded fields
		// and the cache files.
		if (Files.exists(keypoint) && Files.exists(descriptor) && Files.exists(image)) {
			loadCache( ref, keypoint, descriptor, image);
			if(si!=null) return;
		}

		// cache is (probably) not initialized...
        detect(img, builder, f);

        // This is set after detect because detect resets index to -1.
        index = ref;

        saveCache(keypoint, descriptor, image);

        Logger log = Log.LOG;

        log.info( labels[3] + ref + labels[0] + id );
	}

	private void loadCache (int ref, Path keypoint, Path descriptor, Path img) {

	    reset();

		index = ref;
        // IMREAD_UNCHANGED keeps the stored depth and channel count instead of converting to 8-bit
        // colour. This matters most for descriptors, which are kept as an image file.
        image = Imgcodecs.imread(img.toString(), Imgcodecs.IMREAD_UNCHANGED);
        descriptors = Imgcodecs.imread(descriptor.toString(), Imgcodecs.IMREAD_UNCHANGED);
        keypoints = ImageUtils.readKeyPoints(keypoint.toString());
	}

	private void saveCache (Path keypoint, Path descriptor, Path img) {

        // Writes the three files that loadOrDetect checks for on a later run.
        ImageUtils.writeKeyPoints(keypoint.toString(), keypoints);
        Imgcodecs.imwrite(descriptor.toString(), descriptors);
		Imgcodecs.imwrite(img.toString(), image);
	}

    void setTransform(double[] transform) {
        this.transform = transform;
    }

    void saveImage(String dir, String name) {
        // name is a format pattern that takes the index. dir is joined by plain concatenation, so
        // it must already end with a separator.
        Imgcodecs.imwrite( dir + String.format(name, index), image);
    }

    int getPixelCount(){
        // Returns rows times columns of the image. It needs a non-null image, so call it only
        // after the image is set.
        return image.size(0)*image.size(1);
    }
}
