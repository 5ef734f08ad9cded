package app.stitch;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;

import unnamed.CameraType;

/**
 * Intrinsics of a camera: its 3x3 camera matrix, distortion coefficients and camera model.
 */
public class CameraParams {
    Mat cameraMatrix;
    Mat distCoeffs;
    CameraType projectionType;

    /**
     * The undistorted 1000 focal pinhole camera, with the principal point at the origin.
     */
    CameraParams() {
        cameraMatrix = Mat.eye(3, 3, CvType.CV_32F);
        cameraMatrix.put(0, 0, 1000f);
        cameraMatrix.put(1, 1, 1000f);
        distCoeffs = new MatOfDouble(0, 0, 0, 0);
        projectionType = CameraType.PINHOLE1000;
    }

    public CameraParams(Mat cameraMatrix, Mat distCoeffs, CameraType projectionType) {
        this.cameraMatrix = cameraMatrix;
        this.distCoeffs = distCoeffs;
        this.projectionType = projectionType;
    }
}
