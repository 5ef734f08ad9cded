/*
 * Computes the objective that the optimizer minimises for a camera calibration. Each call takes
 * seven parameters: a rotation vector in entries 0–2, a translation in 3–5, and one focal length
 * in 6. It writes them into the owner's rvec and tvec and projects the owner's objectPoints with
 * its distCoeffs. It then sums the squared pixel distances between observed and projected points,
 * but only at the indices listed in pointIds. As a side effect, the owner keeps the rvec, tvec and
 * projectedPoints of the last evaluation.
 */
package app.stitch;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

// Sum of squared reprojection errors over the selected points
class ReprojectionError implements MultivariateFunction {
    final CalibrationProblem owner;

    ReprojectionError(CalibrationProblem owner) {
        this.owner = owner;
    }

    public double value(double[] point) {
        double error = 0.0;

        // Project the object points with the pose and focal length taken from the parameters
        owner.projectedPoints = new MatOfPoint2f();

        // Entries 0–2 are the Rodrigues rotation vector; ReprojectionGradient uses the same order,
        // so the two stay consistent for the optimizer.
        owner.rvec.put(0, 0, new double[]{point[0]});
        owner.rvec.put(1, 0, new double[]{point[1]});
        owner.rvec.put(2, 0, new double[]{point[2]});

        owner.tvec.put(0, 0, new double[]{point[3]});
        owner.tvec.put(1, 0, new double[]{point[4]});
        owner.tvec.put(2, 0, new double[]{point[5]});

        // Camera matrix with equal focal lengths and zero principal point
        double[] intrinsicsMatArr = new double[]{
                point[6], 0.0, 0.0,
                0.0, point[6], 0.0,
                0.0, 0.0,      1.0};
        Mat intrinsicsMat = new Mat(3, 3, CvType.CV_64FC1);
        intrinsicsMat.put(0, 0, intrinsicsMatArr);

        Calib3d.projectPoints(owner.objectPoints, owner.rvec, owner.tvec,
                intrinsicsMat, owner.distCoeffs, owner.projectedPoints);

        // observedPoints and projectedPoints are indexed by the same position, so each id in
        // pointIds must be below the number of object points.
        Point[] objectPtArr = owner.observedPoints.toArray();
        Point[] imagePtArr = owner.projectedPoints.toArray();
        int imageId;
        double Dx;
        double Dy;
        // An id listed twice is counted twice, and an empty pointIds gives 0. For example,
        // observed (3,4) against projected (0,0) adds 9 + 16 = 25.
        for (int i = 0; i < owner.pointIds.size(0); ++i) {
            imageId = (int) owner.pointIds.get(i, 0)[0];

            Dx = objectPtArr[imageId].x - imagePtArr[imageId].x;
            Dy = objectPtArr[imageId].y - imagePtArr[imageId].y;

            error += Dx*Dx + Dy*Dy;
        }

        return error;
    }
}
