/*
 * Computes the gradient of ReprojectionError's sum with respect to the same seven parameters:
 * rotation vector, translation and one shared focal length. It writes the pose into the owner
 * exactly as the error function does. It then calls projectPoints with a Jacobian output, whose
 * rows 2k and 2k+1 hold the x and y derivatives of point k. Those rows are weighted by the
 * residuals of the points selected in pointIds and summed. The error and the gradient must use
 * identical parameter layouts and point selection, or the optimizer would follow a gradient of a
 * different function.
 */
package app.stitch;

import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

class ReprojectionGradient implements MultivariateVectorFunction {
    final CalibrationProblem owner;

    ReprojectionGradient(CalibrationProblem owner) {
        this.owner = owner;
    }

    public double[] value(double[] point) {
        // Starts at zero and accumulates one term per selected point; duplicate ids contribute
        // twice.
        double[] J = new double[7];

        owner.projectedPoints = new MatOfPoint2f();

        owner.rvec.put(0, 0, new double[]{point[0]});
        owner.rvec.put(1, 0, new double[]{point[1]});
        owner.rvec.put(2, 0, new double[]{point[2]});

        owner.tvec.put(0, 0, new double[]{point[3]});
        owner.tvec.put(1, 0, new double[]{point[4]});
        owner.tvec.put(2, 0, new double[]{point[5]});

        double[] intrinsicsMatArr = new double[]{
                point[6], 0.0, 0.0,
                0.0, point[6], 0.0,
                0.0, 0.0, 1.0};
        Mat intrinsicsMat = new Mat(3, 3, CvType.CV_64FC1);
        intrinsicsMat.put(0, 0, intrinsicsMatArr);

        // OpenCV fills this with 2N rows; its columns are 0–2 for rotation, 3–5 for translation, 6
        // and 7 for fx and fy, then the principal point and distortion columns, which are not read
        // here.
        Mat jacobian = new Mat();

        Calib3d.projectPoints(owner.objectPoints, owner.rvec, owner.tvec, intrinsicsMat, owner.distCoeffs, owner.projectedPoints, jacobian);

        Point[] objectPtArr = owner.observedPoints.toArray();
        Point[] imagePtArr = owner.projectedPoints.toArray();

        double Dx;
        double Dy;
        int imageId;

        for (int i = 0; i < owner.pointIds.size(0); ++i) {
            imageId = (int) owner.pointIds.get(i, 0)[0];
            // The residual is observed minus projected, so the derivative of the projection enters
            // with a minus sign, applied at the end.
            Dx = objectPtArr[imageId].x - imagePtArr[imageId].x;
            Dy = objectPtArr[imageId].y - imagePtArr[imageId].y;
            for (int j = 0; j < 7; ++j) {
                J[j] += Dx * jacobian.get(2*imageId, j)[0] + Dy * jacobian.get(2*imageId + 1, j)[0];
            }
            // fx and fy share one parameter, so the fy column adds to it as well
            J[6] += Dx * jacobian.get(2*imageId, 7)[0] + Dy * jacobian.get(2*imageId + 1, 7)[0];
        }
        // The factor -2 comes from d(D²)/dp = 2·D·dD/dp with dD/dp = -dprojected/dp. For example,
        // a single point with Dx = 1, Dy = 0 and x-row derivative 0.5 gives -1.
        for (int j = 0; j < 7; ++j) {
            J[j] *= -2;
        }
        return J;
    }
}
