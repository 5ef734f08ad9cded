package app.stitch;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * One camera of a calibrated rig: its index in the calibration file, the key that names it, its
 * row-major 3x3 rotation and its position in the rig frame.
 */
public class CalibrationEntry {
    private final int index;
    private final int key;
    private final double[] rotation;
    private final double[] position;

    public CalibrationEntry(int index, int key, double[] rotation, double[] position) {
        this.index = index;
        this.key = key;
        this.rotation = rotation.clone();
        this.position = position.clone();
    }

    /**
     * The camera's 4x4 pose in the rig frame: the rotation in the upper left, the position in the
     * last column.
     */
    public Mat getPose() {
        Mat pose = Mat.eye(4, 4, CvType.CV_64FC1);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                pose.put(r, c, rotation[3 * r + c]);
            }
            pose.put(r, 3, position[r]);
        }
        return pose;
    }
}
