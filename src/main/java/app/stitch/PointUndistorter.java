/*
 * Wraps a set of OpenCV keypoints together with camera parameters and maps them into an ideal
 * pinhole image whose focal length the caller chooses. Point lookups share a lazily filled array
 * copy of the keypoints. undistortPoints picks a Calib3d routine by projection type, and
 * projectPanoramicPoints maps equirectangular pixels onto a pinhole plane. The target camera
 * matrix is fixed by the first non-empty undistortion call, so later calls must pass the same
 * focal.
 */
package app.stitch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;

import unnamed.CameraType;

public class PointUndistorter {
    MatOfKeyPoint keyPoints = null;
    /**
     * Cache of keyPoints.toArray(), filled on first use by getKeyPointArray, getPoint or
     * normalizePoint; later changes to keyPoints are not seen once it is filled.
     */
    KeyPoint[] keyPointArray = null;
    CameraParams cameraParams = null;
    /**
     * Identity with focal on the diagonal, so the principal point is at the origin and output
     * equals focal times normalized coordinates, e.g. normalized (0.1, -0.2) at focal 500 gives
     * (50, -100).
     */
    Mat newCameraMatrix = null;

    PointUndistorter(MatOfKeyPoint keyPoints){
        this.keyPoints = keyPoints;
        cameraParams = new CameraParams();
    }

    PointUndistorter(MatOfKeyPoint keyPoints,CameraParams cameraParams){
        this.keyPoints = keyPoints;
        this.cameraParams = cameraParams;
    }
    MatOfKeyPoint getKeyPoints(){
        return keyPoints;
    }

    KeyPoint[] getKeyPointArray(){
        if(keyPointArray==null){
            keyPointArray = keyPoints.toArray();
        }
        return keyPointArray;
    }

    Point getPoint(int num){
        if(keyPointArray==null){
            keyPointArray = keyPoints.toArray();
        }
        return keyPointArray[num].pt;
    }

    /**
     * Divides by the principal point (cx, cy) rather than the full image size, e.g. cx=960, cy=480
     * maps (480, 240) to (0.5, 0.5).
     */
    Point getNormalizedPoint(int num) {
        assert(cameraParams.projectionType== CameraType.PANORAMIC);
        Size size = new Size(cameraParams.cameraMatrix.get(0,2)[0],cameraParams.cameraMatrix.get(1,2)[0]);
        return normalizePoint(num,size);
    }

    /**
     * num must be a valid keypoint index; a zero width or height gives infinite or NaN
     * coordinates.
     */
    Point normalizePoint(int num,Size normalizationSize) {
        if(keyPointArray==null){
            keyPointArray = keyPoints.toArray();
        }
        Point pt = new Point();
        pt.x = keyPointArray[num].pt.x/ normalizationSize.width;
        pt.y = keyPointArray[num].pt.y/ normalizationSize.height;
        return pt;
    }

    MatOfPoint2f undistortKeyPoints(float focal){
        List<Point> pts = new ArrayList<>();
        // Reads a fresh array instead of the cached keyPointArray.
        KeyPoint[] ptArray = keyPoints.toArray();
        for(KeyPoint pt : ptArray){
            pts.add(pt.pt);
        }
        return undistortPoints(pts,focal);
    }

    MatOfPoint2f undistortPoints(List<Point> pts,float focal){
        MatOfPoint2f in = new MatOfPoint2f();
        in.fromList(pts);
        MatOfPoint2f out = new MatOfPoint2f();
        // Empty input returns the empty output and leaves newCameraMatrix unset.
        if(pts.size()>0) {
            //Set newCameraMatrix based on focal if this is the first time the undistorter is called
            if (newCameraMatrix == null) {
                newCameraMatrix = Mat.eye(3, 3, CvType.CV_32F);
                newCameraMatrix.put(0, 0, focal);
                newCameraMatrix.put(1, 1, focal);
            } else {
                // With assertions disabled, a different focal is ignored and the first one is
                // kept.
                assert (newCameraMatrix.get(0, 0)[0] == focal && newCameraMatrix.get(1, 1)[0] == focal);
            }

            // This camera and the target matrix are then identical with no distortion, so
            // undistortion would be the identity.
            if (cameraParams.projectionType == CameraType.PINHOLE1000 && focal == 1000) {
                return in; // special case: points need no undistortion
            }
            if (cameraParams.projectionType == CameraType.FISHEYE) {
                // The empty Mat means no rectifying rotation.
                Calib3d.fisheye_undistortPoints(in, out, cameraParams.cameraMatrix, cameraParams.distCoeffs, new Mat(), newCameraMatrix);
                return out;
            }
            if (cameraParams.projectionType == CameraType.RADIAL) {
                Calib3d.undistortPoints(in, out, cameraParams.cameraMatrix, cameraParams.distCoeffs, new Mat(), newCameraMatrix);
                return out;
            }
            if (cameraParams.projectionType == CameraType.PINHOLE) {
                Calib3d.undistortPoints(in, out, cameraParams.cameraMatrix, cameraParams.distCoeffs, new Mat(), newCameraMatrix);
                return out;
            }
            if (cameraParams.projectionType == CameraType.PINHOLE1000) {
                // Fixed intrinsics with focal 1000, principal point at the origin and zero
                // distortion, so the result only rescales by focal/1000, e.g. focal 500 maps (200,
                // 100) to (100, 50).
                Mat cameraMatrix = new Mat(3, 3, CvType.CV_32F);
                MatOfDouble distCoeffs = new MatOfDouble(0, 0, 0, 0);
                float[] cm = {1000, 0, 0, 0, 1000, 0, 0, 0, 1};
                cameraMatrix.put(0, 0, cm);
                Calib3d.undistortPoints(in, out, cameraMatrix, distCoeffs, new Mat(), newCameraMatrix);
                return out;
            }
            if (cameraParams.projectionType == CameraType.PANORAMIC) {
                assert (false);
            } else {
                assert (false);
            }
        }

        return out;
    }

    MatOfPoint2f projectPanoramicPoints(List<Point> points, Size size, float focal, float halfPixelOffset){
        List<Point> pts = new ArrayList<>();
        if(cameraParams.projectionType == CameraType.PANORAMIC) {
            for (Point point : points) {
                // Column spans longitude 0 to 2π minus halfPixelOffset, and the row, sampled at
                // its pixel centre, spans latitude 0 to π; with width 2000, height 1000 and no
                // offset, (0, 499.5) gives phi 0 and theta π/2.
                double phi = (point.x * 2 * Math.PI) / size.width - halfPixelOffset;
                double theta = ((point.y+0.5) * Math.PI) / size.height;
                // Unit direction on the sphere; the pinhole plane is taken along the x axis.
                double x = -Math.sin(theta) * Math.cos(phi);
                double y = -Math.sin(theta) * Math.sin(phi);
                double z = Math.cos(theta);
                Point pt = new Point();
                // A direction with x exactly zero stays at the Point default (0, 0).
                if (x != 0) {
                    pt.x = -y * focal / x;
                    pt.y = -z * focal / x;
                }
                pts.add(pt);
            }
        } else if(cameraParams.projectionType == CameraType.FISHEYE){
            assert(false); //Not implemented
        } else if(cameraParams.projectionType == CameraType.RADIAL){
            assert(false); //Not implemented
        } else if(cameraParams.projectionType == CameraType.PINHOLE){
            assert(false); //Not implemented
        } else if(cameraParams.projectionType == CameraType.PINHOLE1000){
            assert(false); //Not implemented
        } else {
            assert(false);
        }
        MatOfPoint2f points2f = new MatOfPoint2f();
        points2f.fromList(pts);
        return points2f;
    }

    int getImageSize(){
        // Doubles the larger of cx and cy and truncates after adding 1.001, e.g. cx=959.5,
        // cy=539.5 gives 1920.
        return (int) (1.001+2*(cameraParams.cameraMatrix.get(0,2)[0]>cameraParams.cameraMatrix.get(1,2)[0]?cameraParams.cameraMatrix.get(0,2)[0]:cameraParams.cameraMatrix.get(1,2)[0]));
    }
}
