package app.stitch;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;

/**
 * Data of a camera pose and focal length fit: known 3D object points, the image points observed
 * for them, and the ids of the points that take part. {@link ReprojectionError} and
 * {@link ReprojectionGradient} evaluate a parameter vector {rx, ry, rz, tx, ty, tz, f} against it;
 * they write the pose into rvec and tvec and the projection into projectedPoints.
 */
class CalibrationProblem {
    final MatOfPoint3f objectPoints;
    final MatOfPoint2f observedPoints;
    final Mat pointIds;
    final MatOfDouble distCoeffs;
    final Mat rvec = Mat.zeros(3, 1, CvType.CV_64FC1);
    final Mat tvec = Mat.zeros(3, 1, CvType.CV_64FC1);
    MatOfPoint2f projectedPoints = new MatOfPoint2f();

    /**
     * @param objectPoints   3D points
     * @param observedPoints image point of each object point, same order
     * @param pointIds       column of the indices (into both point lists) that are used
     * @param distCoeffs     distortion coefficients of the camera
     */
    CalibrationProblem(MatOfPoint3f objectPoints, MatOfPoint2f observedPoints, Mat pointIds, MatOfDouble distCoeffs) {
        this.objectPoints = objectPoints;
        this.observedPoints = observedPoints;
        this.pointIds = pointIds;
        this.distCoeffs = distCoeffs;
    }
}
