/*
 * Decides whether two feature sets can be related by a camera pose and, if so, recovers that pose.
 * The constructor matches the first set's descriptors against the second's and uses clear matches
 * to learn the typical pixel displacement and its spread. It keeps matches lying near that
 * displacement in pointsA and pointsB, and sets valid when enough remain. Either check method acts
 * only on a valid instance: it undistorts the kept pairs, estimates an essential matrix and stores
 * rotation, translation and inlierCount. checkEpipolarPose also compares that rotation with the
 * one implied by the two sets' bounds.
 */
package app.stitch;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.features2d.DescriptorMatcher;

public class PoseEstimator {
    FeatureSet first = null;
    FeatureSet second = null;
    /**
     * matches, pointsA and pointsB are appended together in the constructor, so index i of each
     * refers to the same match.
     */
    LinkedList<MatOfDMatch> matches = new LinkedList<MatOfDMatch>();
    List<Point> pointsA = new ArrayList<Point>();
    List<Point> pointsB = new ArrayList<Point>();
    boolean valid = false;
    Mat rotation = new Mat();
    Mat translation = new Mat();
    /**
     * Stays -1 unless a check method runs on a valid instance.
     */
    int inlierCount =- 1;
    double residual = -1;

    PoseEstimator(FeatureSet first, FeatureSet second, DescriptorMatcher matcher) {
        this.first = first;
        this.second = second;
        List<MatOfDMatch> knnMatches = new ArrayList<MatOfDMatch>();
        // the matcher can't look for two neighbours among fewer than two descriptors
        if (this.second.descriptors.rows() < 2) return;

        // grab potential matches
        matcher.knnMatch(this.first.descriptors, this.second.descriptors, knnMatches, 2);

        // collect displacement statistics for likely matches
        DescriptiveStatistics dxStats = new DescriptiveStatistics();
        DescriptiveStatistics dyStats = new DescriptiveStatistics();
        // first is the query side of knnMatch, so queryIdx indexes kpsA and trainIdx indexes kpsB.
        KeyPoint kpsA[] = this.first.keypoints.toArray();
        KeyPoint kpsB[] = this.second.keypoints.toArray();

        for (MatOfDMatch m: knnMatches) {
            if (m.rows() < 2) continue;
            DMatch []dm = m.toArray();
            // Ratio test at 0.70 to gather displacement statistics from clear matches only.
            // Entries where knnMatch returned fewer than two neighbours are skipped.
            if (dm[0].distance < 0.70 * dm[1].distance) {
                Point ap = kpsA[dm[0].queryIdx].pt;
                Point bp = kpsB[dm[0].trainIdx].pt;
                dxStats.addValue(bp.x-ap.x);
                dyStats.addValue(bp.y-ap.y);
            }
        }

        // check that the IQR is satisfactory
        double dxIqr = dxStats.getPercentile(75) - dxStats.getPercentile(25);
        double dyIqr = dyStats.getPercentile(75) - dyStats.getPercentile(25);
        // With no clear matches the percentiles are NaN, so the window test below fails and valid
        // stays false.
        double iqrRange = dxIqr + dyIqr;
        int nameLen = (this.first.image.height() + this.first.image.width());

        // Spread must lie strictly between 1% and 5% of height plus width: a 1920 by 1440 first
        // image gives nameLen 3360, so iqrRange must fall between 33.6 and 168.
        if ((0.01*nameLen < iqrRange) && (iqrRange < 0.05*nameLen)) {

            // grab some medians for filtering
            double dx = dxStats.getPercentile(50);
            double dy = dyStats.getPercentile(50);

            // found a reasonable distribution, now do filtering
            for (MatOfDMatch m: knnMatches) {
                if (m.rows() < 2) continue;
                DMatch []dm = m.toArray();
                // First filter -- ratio test and bounds
                if (dm[0].distance < 0.95 * dm[1].distance) {

                    Point ap = kpsA[dm[0].queryIdx].pt;
                    Point bp = kpsB[dm[0].trainIdx].pt;

                    // Displacement must sit within four interquartile ranges of the median on each
                    // axis, e.g. dx 50 and dxIqr 10 accept horizontal displacements strictly
                    // between 10 and 90.
                    if (Math.abs(bp.x-ap.x-dx) < 4*dxIqr &&
                        Math.abs(bp.y-ap.y-dy) < 4*dyIqr) {
                        matches.add(m);
                        pointsA.add(ap);
                        pointsB.add(bp);
                    }                                
                }
            }

            // done filtering
            // accept if we got enough and theres not too many
            if (matches.size() > 100 && matches.size()/dxStats.getN() <= 3) {
                // Requires more than 100 kept matches and, by integer division, kept over clear
                // matches at most 3: 350 against 100 gives 3 and passes, 400 gives 4 and fails.
                valid = true;
            }
        }
    }

    /**
     * Returns true only for a valid instance whose pose has more than 100 inliers; rotation,
     * translation and inlierCount stay set even when it returns false.
     */
    boolean checkFisheyePose(Mat k, Mat d) {
        if (valid) {
            // Undistorted points are re-projected with focal length 10000 and principal point at
            // the origin, and the same matrix is used for the essential-matrix and pose steps so
            // both read the points alike.
            Mat iK = Mat.eye(3, 3, CvType.CV_32F);
            iK.put(0, 0, new double[] { 10000.0 });
            iK.put(1, 1, new double[] { 10000.0 });
            MatOfPoint2f ap = new MatOfPoint2f();
            MatOfPoint2f tmpap = new MatOfPoint2f();
            tmpap.fromList(pointsA);
            MatOfPoint2f bp = new MatOfPoint2f();
            MatOfPoint2f tmpbp = new MatOfPoint2f();
            tmpbp.fromList(pointsB);
            org.opencv.calib3d.Calib3d.fisheye_undistortPoints(tmpap, ap,
                    k, d, new Mat(), iK);
            org.opencv.calib3d.Calib3d.fisheye_undistortPoints(tmpbp, bp,
                    k, d, new Mat(), iK);
            Mat essential = org.opencv.calib3d.Calib3d.findEssentialMat(ap, bp, iK);

            Mat rmask = new Mat();
            inlierCount = org.opencv.calib3d.Calib3d.recoverPose(
                    essential, ap, bp, iK, rotation, translation, rmask);
            if (inlierCount > 100) {
                return true;
            }

        }
        return false;
    }

    /**
     * Same pose recovery as checkFisheyePose, and the recovered rotation must also agree with the
     * rotation between the two sets' bounds read as quaternions; residual is updated even on
     * false.
     */
    boolean checkEpipolarPose(Mat k, Mat d) {
        if (valid) {
            Mat iK = Mat.eye(3, 3, CvType.CV_32F);
            iK.put(0, 0, new double[] { 10000.0 });
            iK.put(1, 1, new double[] { 10000.0 });
            MatOfPoint2f ap = new MatOfPoint2f();
            MatOfPoint2f tmpap = new MatOfPoint2f();
            tmpap.fromList(pointsA);
            MatOfPoint2f bp = new MatOfPoint2f();
            MatOfPoint2f tmpbp = new MatOfPoint2f();
            tmpbp.fromList(pointsB);
            org.opencv.calib3d.Calib3d.fisheye_undistortPoints(tmpap, ap,
                    k, d, new Mat(), iK);
            org.opencv.calib3d.Calib3d.fisheye_undistortPoints(tmpbp, bp,
                    k, d, new Mat(), iK);
            Mat essential = org.opencv.calib3d.Calib3d.findEssentialMat(ap, bp, iK);

            Mat rmask = new Mat();

            inlierCount = org.opencv.calib3d.Calib3d.recoverPose(
                    essential, ap, bp, iK, rotation, translation, rmask);

            // residual: one minus the scalar part of the difference between
            // the relative feature-set rotation and the recovered rotation
            residual = 1 - GeometryUtils.quatMultiplyConj(
                    GeometryUtils.quatMultiplyConj(
                    second.bounds, 
                    first.bounds), 
                    GeometryUtils.matToQuat(rotation))[0];

            // Both limits must hold; a small residual means the scalar part of the difference
            // quaternion is close to 1.
            if (inlierCount > 100 && residual < 0.000343) {
                return true;
            }

        }
        return false;
    }
}
