/*
 * Keeps a list of feature sets from earlier frames. For each new image it builds a feature set and
 * tries a pose against every stored set, newest first. It returns the estimators that pass the
 * fisheye pose check, and it stores the new set only under the conditions at the end of track.
 */
package app.stitch;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;

public class VisualTracker {

    Feature2D featureDetector = null;
    DescriptorMatcher matcher = null;
    List<FeatureSet> frames = new ArrayList<FeatureSet>();

    // constructor
    VisualTracker() {
        FeatureType featureType = FeatureType.SIFT;
        this.featureDetector = ImageUtils.createDetector(featureType);
        this.matcher = ImageUtils.createMatcher(featureType);
    }


    // track a new frame, returns the pose candidates against earlier frames
    public List<PoseEstimator> track(Mat image,int feature_limit,double scale) {
        List<PoseEstimator> candidates = new ArrayList<PoseEstimator>();
        if(ImageUtils.isEmpty(image))
            return candidates;

        // setup
        FeatureSet mySet = 
            new FeatureSet(image.clone(), this.featureDetector,feature_limit,scale,null);

        // The stored set is passed as first and the new set as second.
        for(int i=frames.size(); i-- > 0;) {
            PoseEstimator p = new PoseEstimator(frames.get(i),mySet,this.matcher);
            if (p.valid) {
                MatOfFloat distortionCoeffs = new MatOfFloat(
                    0.054477718f, 0.023057126f, -0.021910382f, 0.0056422194f);
                // Principal point is the centre of a 1920 by 1440 grid: (1920-1)/2 = 959.5 and
                // (1440-1)/2 = 719.5.
                float []K = {
                    620f, 0f,    (1920-1)/2f, 
                    0f,   620f,  (1440-1)/2f,
                    0f,   0f,    1f
                };
                Mat Km = new Mat(3, 3, CvType.CV_32F);
                Km.put(0, 0, K);
                if (p.checkFisheyePose(Km, distortionCoeffs)) {
                    candidates.add(p);
                }
            }
        }

        // Store the new set when nothing is stored yet, when it matched any earlier frame, or when
        // its scale exceeds the last stored scale by more than 1.
        if (frames.size() == 0 ||
            candidates.size() > 0 ||
            frames.get(frames.size()-1).scale < scale-1) {
            frames.add(mySet);
        }

        return candidates;
    }

    // output frames
    public void exportFrames(String outPath, String prepend) {
        for (FeatureSet fs:frames) {
            fs.saveImage(outPath, prepend);
        }
    }

}
