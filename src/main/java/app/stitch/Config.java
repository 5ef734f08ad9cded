package app.stitch;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jogamp.vecmath.Matrix3d;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.Feature2D;
import org.opencv.features2d.SIFT;
import org.opencv.imgcodecs.Imgcodecs;

import geometry.Matrix4Double;
import unnamed.CameraType;

/**
 * OpenCV helpers of the rig calibration: feature detection and matching, the pose of a camera
 * image against a sequence of panoramas, and comparisons of poses.
 */
public final class Config {

    /** Lowe's ratio: a match is kept when its distance is below this share of the second best. */
    private static final double MATCH_RATIO = 0.75;

    /** Fewest matched points an essential matrix is estimated from. */
    private static final int MIN_MATCHES = 8;

    /** Azimuths (quarter turns) at which the panorama is projected onto a plane. */
    private static final int DIRECTIONS = 4;

    /** A panorama point is projected when its azimuth is within about 78 degrees of the view. */
    private static final double MIN_FRONT_COSINE = 0.2;

    /** RANSAC confidence, inlier threshold (pixels) and iterations of the essential matrix. */
    private static final double RANSAC_CONFIDENCE = 0.999;
    private static final double RANSAC_THRESHOLD = 1.0;
    private static final int RANSAC_ITERATIONS = 1000;

    private Config() {
    }

    public static Feature2D createDetector(FeatureType type) {
        switch (type) {
            case SIFT:
                return SIFT.create();
        }
        throw new IllegalArgumentException(type.name());
    }

    public static DescriptorMatcher createMatcher(FeatureType type) {
        switch (type) {
            case SIFT:
                return DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE);
        }
        throw new IllegalArgumentException(type.name());
    }

    /**
     * Reads an image in colour; the returned set carries the id as its index and has no features
     * yet. An unreadable file gives an empty image.
     */
    public static FeatureSet loadImage(Path directory, String fileName, int id) {
        Mat image = Imgcodecs.imread(directory.resolve(fileName).toString(), Imgcodecs.IMREAD_COLOR);
        return new FeatureSet(id, 1.0, image, new Mat(), new MatOfKeyPoint(), null, null);
    }

    /**
     * Finds the panorama of the sequence that the camera image matches best, and the camera's pose
     * relative to it.
     * <p>
     * Each panorama (the file {@code String.format(sequencePrefix, tile)} in the sequence folder) is
     * matched against the camera image. The camera points are undistorted and the matched panorama
     * points projected onto a plane, both with the same focal length (the given factor times the
     * panorama's pixels per radian), once for each quarter turn of the plane about the vertical
     * axis. The essential matrix between the two point sets gives the rotation and translation.
     *
     * @return the candidate with the best score, its level set to the panorama's tile number; with
     *         no candidate a transform with count 0 and level -1
     */
    public static Transform estimatePose(Path sequenceBase, String sequencePrefix, int[] tiles,
            Feature2D detector, DescriptorMatcher matcher, FeatureSet camera,
            CameraParams cameraParams, float[] focalLengths) {

        Transform best = new Transform(Mat.eye(4, 4, CvType.CV_64FC1), 0);
        best.setLevel(-1);

        if (camera.image == null || camera.image.empty()) {
            return best;
        }
        if (camera.descriptors.empty()) {
            detector.detectAndCompute(camera.image, new Mat(), camera.keypoints, camera.descriptors);
        }
        if (camera.descriptors.empty()) {
            return best;
        }
        KeyPoint[] cameraKeys = camera.keypoints.toArray();

        for (int tile : tiles) {
            Mat panorama = Imgcodecs.imread(sequenceBase.resolve(String.format(sequencePrefix, tile)).toString(),
                    Imgcodecs.IMREAD_COLOR);
            if (panorama.empty()) {
                continue;
            }
            FeatureSet tileSet = new FeatureSet(panorama, detector, tile, 1.0, null);
            if (tileSet.descriptors.empty()) {
                continue;
            }
            KeyPoint[] tileKeys = tileSet.keypoints.toArray();

            // matches that pass the ratio test
            List<MatOfDMatch> knnMatches = new ArrayList<>();
            matcher.knnMatch(camera.descriptors, tileSet.descriptors, knnMatches, 2);
            List<Point> cameraPoints = new ArrayList<>();
            List<Point> tilePoints = new ArrayList<>();
            for (MatOfDMatch m : knnMatches) {
                DMatch[] dm = m.toArray();
                if (dm.length < 2 || dm[0].distance >= MATCH_RATIO * dm[1].distance) {
                    continue;
                }
                cameraPoints.add(cameraKeys[dm[0].queryIdx].pt);
                tilePoints.add(tileKeys[dm[0].trainIdx].pt);
            }
            if (cameraPoints.size() < MIN_MATCHES) {
                continue;
            }

            Size size = panorama.size();
            Mat panoramaMatrix = Mat.eye(3, 3, CvType.CV_64FC1);
            panoramaMatrix.put(0, 2, (size.width - 1) / 2);
            panoramaMatrix.put(1, 2, (size.height - 1) / 2);
            PointUndistorter panoramaProjector = new PointUndistorter(tileSet.keypoints,
                    new CameraParams(panoramaMatrix, new MatOfDouble(), CameraType.PANORAMIC));

            for (float factor : focalLengths) {
                float focal = (float) (factor * size.width / (2 * Math.PI));
                Point[] undistorted = new PointUndistorter(camera.keypoints, cameraParams)
                        .undistortPoints(cameraPoints, focal).toArray();

                Mat intrinsics = Mat.eye(3, 3, CvType.CV_64FC1);
                intrinsics.put(0, 0, focal);
                intrinsics.put(1, 1, focal);

                for (int direction = 0; direction < DIRECTIONS; direction++) {
                    float angle = (float) (direction * 2 * Math.PI / DIRECTIONS);

                    // only panorama points in front of the projection plane
                    List<Point> front = new ArrayList<>();
                    List<Point> frontCamera = new ArrayList<>();
                    for (int i = 0; i < tilePoints.size(); i++) {
                        double phi = (tilePoints.get(i).x * 2 * Math.PI) / size.width - angle;
                        if (Math.cos(phi) > MIN_FRONT_COSINE) {
                            front.add(tilePoints.get(i));
                            frontCamera.add(undistorted[i]);
                        }
                    }
                    if (front.size() < MIN_MATCHES) {
                        continue;
                    }

                    MatOfPoint2f cameraMat = new MatOfPoint2f();
                    cameraMat.fromList(frontCamera);
                    MatOfPoint2f projected = panoramaProjector.projectPanoramicPoints(front, size, focal, angle);

                    Mat mask = new Mat();
                    Mat essential = Calib3d.findEssentialMat(cameraMat, projected, intrinsics, Calib3d.RANSAC,
                            RANSAC_CONFIDENCE, RANSAC_THRESHOLD, RANSAC_ITERATIONS, mask);
                    if (essential.empty() || essential.rows() < 3) {
                        continue;
                    }
                    Mat rotation = new Mat();
                    Mat translation = new Mat();
                    int inliers = Calib3d.recoverPose(essential.rowRange(0, 3), cameraMat, projected, intrinsics,
                            rotation, translation, mask);

                    Mat rvec = new Mat();
                    Calib3d.Rodrigues(rotation, rvec);
                    Transform candidate = new Transform(rvec, translation, inliers, angle);
                    candidate.setLevel(tile);
                    if (candidate.score() > best.score()) {
                        best = candidate;
                    }
                }
            }
        }
        return best;
    }

    /**
     * The group of poses that agree best: for each pose, the {@code count} poses nearest to it
     * (itself included); the group whose mean distance to its pose is smallest wins. Fewer poses
     * than count give an empty group with an infinite error.
     */
    public static ConsensusResult findConsensus(List<Transform> poses, int count) {
        Set<Integer> bestGroup = new HashSet<>();
        double bestError = Double.POSITIVE_INFINITY;
        if (count < 1 || poses.size() < count) {
            return new ConsensusResult(bestGroup, bestError);
        }
        List<Matrix4Double> matrices = new ArrayList<>();
        for (Transform pose : poses) {
            matrices.add(pose.toPose());
        }
        for (int i = 0; i < poses.size(); i++) {
            final double[] distances = new double[poses.size()];
            Integer[] order = new Integer[poses.size()];
            for (int j = 0; j < poses.size(); j++) {
                distances[j] = positionDistance(matrices.get(i), matrices.get(j))
                        + rotationDistance(matrices.get(i), matrices.get(j));
                order[j] = j;
            }
            Arrays.sort(order, Comparator.comparingDouble(j -> distances[j]));

            double sum = 0;
            Set<Integer> group = new HashSet<>();
            for (int k = 0; k < count; k++) {
                sum += distances[order[k]];
                group.add(poses.get(order[k]).getLevel());
            }
            double error = count > 1 ? sum / (count - 1) : 0;
            if (error < bestError) {
                bestError = error;
                bestGroup = group;
            }
        }
        return new ConsensusResult(bestGroup, bestError);
    }

    /**
     * Indexes of the two poses with the most matched points, most first; the poses the scale of
     * the rig is taken from.
     */
    public static int[] selectReferencePair(List<Transform> poses) {
        int first = -1;
        int second = -1;
        for (int i = 0; i < poses.size(); i++) {
            int count = poses.get(i).getCount();
            if (first < 0 || count > poses.get(first).getCount()) {
                second = first;
                first = i;
            } else if (second < 0 || count > poses.get(second).getCount()) {
                second = i;
            }
        }
        return new int[] {first, second < 0 ? first : second};
    }

    /**
     * Distance between the translations of two poses: along one axis (0, 1 or 2), or in space for
     * a negative axis.
     */
    public static double distance(Transform a, Transform b, int axis) {
        double[] ta = a.getTranslation();
        double[] tb = b.getTranslation();
        if (axis >= 0) {
            return Math.abs(ta[axis] - tb[axis]);
        }
        double dx = ta[0] - tb[0];
        double dy = ta[1] - tb[1];
        double dz = ta[2] - tb[2];
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Distance between the translations of two matrices. */
    public static double positionDistance(Matrix4Double a, Matrix4Double b) {
        double dx = a.m03 - b.m03;
        double dy = a.m13 - b.m13;
        double dz = a.m23 - b.m23;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Angle in radians of the rotation between two matrices; their scale is left out. */
    public static double rotationDistance(Matrix4Double a, Matrix4Double b) {
        Matrix3d ra = new Matrix3d();
        Matrix3d rb = new Matrix3d();
        a.get(ra);
        b.get(rb);
        ra.transpose();
        ra.mul(rb);
        double cosine = (ra.m00 + ra.m11 + ra.m22 - 1) / 2;
        return Math.acos(Math.max(-1.0, Math.min(1.0, cosine)));
    }
}
