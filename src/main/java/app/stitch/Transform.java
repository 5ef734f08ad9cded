/*
 * Wraps a 4x4 double OpenCV matrix holding a scaled rotation and a translation, together with
 * count, angle, weight and level values. The count feeds score and the threshold checks. Instances
 * come from a cloned Mat, from a Matrix4Double, or from a Rodrigues rotation vector plus
 * translation. In the last case the pose is turned by rotateAboutY and then re-expressed by
 * changeBasis. Accessors read the rotation part as rows, or as a rotation vector after
 * normalizeRotation divides out each row's length, and they read the translation from column 3.
 * Static helpers build matrices from vectors, convert to and from Matrix4Double, and average two
 * poses with a Gram-Schmidt step that restores orthogonal axes.
 */
package app.stitch;

import java.util.ArrayList;
import java.util.Arrays;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.utils.Converters;

import geometry.Matrix4Double;

public class Transform {
    private Mat transform;
    /**
     * These start negative; score returns -1 while count is below 1.
     */
    private int count = -1;
    private float angle = -3E38F;
    private float weight = -1;
    private int level = -1;

    public Transform(Mat transformMatrix) {
        // The clone keeps later changes to the caller's Mat from altering this transform.
        transform = transformMatrix.clone();
    }

    public Transform(Mat transformMatrix, int transformCount) {
        transform = transformMatrix.clone();
        count = transformCount;
    }

    public Transform(Mat transformMatrix, int transformCount, float rotationAngle) {
        transform = transformMatrix.clone();
        count = transformCount;
        angle = rotationAngle;
    }

    /**
     * Copies only the top three rows of mat4 and forces the bottom row to 0 0 0 1, whatever mat4
     * holds there.
     */
    public Transform(Matrix4Double mat4) {
        transform = new Mat(4, 4, CvType.CV_64FC1);
        setElement(0, 0, mat4.m00);
        setElement(0, 1, mat4.m01);
        setElement(0, 2, mat4.m02);
        setElement(0, 3, mat4.m03);

        setElement(1, 0, mat4.m10);
        setElement(1, 1, mat4.m11);
        setElement(1, 2, mat4.m12);
        setElement(1, 3, mat4.m13);

        setElement(2, 0, mat4.m20);
        setElement(2, 1, mat4.m21);
        setElement(2, 2, mat4.m22);
        setElement(2, 3, mat4.m23);

        setElement(3, 0, 0);
        setElement(3, 1, 0);
        setElement(3, 2, 0);
        setElement(3, 3, 1);
    }

    /**
     * rvec is converted to a 3x3 rotation matrix, combined with tvec, turned by rotationAngle and
     * then permuted by changeBasis.
     */
    public Transform(Mat rvec, Mat tvec, int transformCount, float rotationAngle) {
        Mat rMat = new Mat();
        Calib3d.Rodrigues(rvec, rMat);
        transform = rotateAboutY(rMat, tvec, rotationAngle);
        count = transformCount;
        angle = rotationAngle;
    }

    public void setCount(int transformCount) {
        count = transformCount;
    }

    public int getCount() {
        return count;
    }

    public void setAngle(float rotationAngle) {
        angle = rotationAngle;
    }

    public float getAngle() {
        return angle;
    }

    public void setWeight(float transformWeight) {
        weight = transformWeight;
    }

    public float getWeight() {
        return weight;
    }

    public void setLevel(int transformLevel) {
        level = transformLevel;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Rewards many matches and penalises long translations; the constant 2 keeps the divisor
     * positive. For example, count 10 with a translation norm of 3 gives 10 / 5 = 2.0.
     */
    public float score() {
        if (count < 1) {
            return -1;
        }
        else {
            return count / (2.0f +(float) getTranslationNorm());
        }
    }

    /**
     * Appends the matrix dump, then the angle and count, each preceded by an entry from the
     * strings table.
     */
    public String describe() {
        StringBuilder str = new StringBuilder();
        str.append(transform.dump());
        str.append(strings[1])
                .append(angle);
        str.append(strings[2])
                .append(count)
                .append(strings[0]);
        return str.toString();
    }

    public boolean isComplete() {
        return count >= 25;
    }

    public boolean reachesCount(int countMin) {
        if (count >= countMin) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Besides the count threshold, the (1,1) entry must be at least fraction blim of the length of
     * row 1's rotation part. The 1e-10 slack lets exact equality pass despite rounding: row
     * (0,1,0) with blim 1 gives 1 > 1 - 1e-10, so it is accepted.
     */
    public boolean isValid(int countMin, double blim) {
        if (count >= countMin && transform.get(1, 1)[0] > blim * Math.sqrt(transform.get(1, 0)[0] * transform.get(1, 0)[0] +
                transform.get(1, 1)[0] * transform.get(1, 1)[0] + transform.get(1, 2)[0] * transform.get(1, 2)[0]) - 1e-10) {
            return true;
        }
        else {
            return false;
        }
    }

    public ArrayList<Double> toDoubleList() {
        ArrayList<Double> out = new ArrayList<>();
        // reshape(1, total) gives a one-channel column, so the list holds the entries in row-major
        // order: 16 values for a 4x4 matrix.
        Converters.Mat_to_vector_double(transform.reshape(1, (int) transform.total()), out);
        return out;
    }

    public Matrix4Double toPose() {
        return fromMatrix(transform);
    }

    public Mat getRotationVector() {
        // The Rodrigues conversion is applied to the row-normalised matrix, so a uniform scale
        // stored in the rotation part does not distort the rotation vector.
        Mat rotMat = normalizeRotation();
        Mat rotVec = new Mat();
        Calib3d.Rodrigues(rotMat, rotVec);
        return rotVec;
    }

    /**
     * Divides each row of the top-left 3x3 block by its Euclidean length. For example, row (2,0,0)
     * becomes (1,0,0). The assert runs only when assertions are enabled; otherwise a zero row
     * yields NaN entries.
     */
    public Mat normalizeRotation() {
        Mat rotMat = Mat.zeros(3, 3, CvType.CV_64FC1);
        int i = 0;
        while (i < 3) {
            double norm = 0;
            int j = 0;
            while (j < 3) {
                norm += getElement(i, j)*getElement(i, j);
                ++j;
            }
            norm = Math.sqrt(norm);
            assert(norm > 0);
            j = 0;
            while (j < 3) {
                rotMat.put(i, j, new double[]{getElement(i, j) / norm});
                ++j;
            }
            ++i;
        }
        return rotMat;
    }

    public double[] getRvecValues() {
        Mat rvec = getRotationVector();
        return new double[] {
                rvec.get(0, 0)[0],
                rvec.get(1, 0)[0],
                rvec.get(2, 0)[0]
        };
    }

    public double[] getTranslation() {
        return new double[] {
                transform.get(0, 3)[0],
                transform.get(1, 3)[0],
                transform.get(2, 3)[0]
        };
    }

    /**
     * Length of column 3's top three entries; score uses it.
     */
    public double getTranslationNorm() {
        return Math.sqrt(getElement(0, 3)*getElement(0, 3) +
                getElement(1, 3)*getElement(1, 3) +
                getElement(2, 3)*getElement(2, 3));
    }

    public double getElement(int row, int col) {
        return transform.get(row, col)[0];
    }

    public void setElement(int row, int col, double value) {
        transform.put(row, col, new double[] {value});
    }

    /**
     * Multiplies rotation by scale into the top-left block and puts translation's first three
     * entries in column 3. Only the top three rows are written, so row 3 stays all zero.
     */
    public static Mat buildTransform(double scale, Mat rotation, Mat translation) {
        Mat out = Mat.zeros(4, 4, CvType.CV_64FC1);

        for (int r = 0; r < 3; ++r) {
            for (int c = 0; c < 3; ++c) {
                out.put(r, c, new double[]{scale * rotation.get(r, c)[0]});
            }
            out.put(r, 3, new double[]{translation.get(r, 0)[0]});
        }
        return out;
    }

    /**
     * rot and trans are written from (0,0) into 3x1 Mats; rot is treated as a Rodrigues vector.
     */
    public static Mat buildFromVectors(double scale,
                                       double[] rot, double[] trans) {

        Mat tvec = new Mat(3, 1, CvType.CV_64FC1);
        tvec.put(0, 0, trans);

        Mat rvecMat = new Mat(3, 1, CvType.CV_64F);
        rvecMat.put(0, 0, rot);

        Mat rotMat = new Mat();
        Calib3d.Rodrigues(rvecMat, rotMat);

        return buildTransform(scale, rotMat, tvec);
    }

    public static Mat changeBasis(Mat pose) {
        // Conjugates the pose with a fixed axis permutation: P * pose * P^T
        Mat out = Mat.zeros(4, 4, CvType.CV_64FC1);
        Mat tmp = new Mat(4, 4, CvType.CV_64FC1);
        Mat res = new Mat(4, 4, CvType.CV_64FC1);

        // As a map on coordinates, P sends (x,y,z) to (-z,y,x). A pose translation of (1,2,3)
        // therefore becomes (-3,2,1) in the result.
        double[] optToRob = new double[] {0, 0, -1, 0,
                                          0, 1,  0, 0,
                                          1, 0,  0, 0,
                                          0, 0,  0, 1};
        Mat optToRobMat = new Mat(4, 4, CvType.CV_64FC1);
        optToRobMat.put(0, 0, optToRob);

        // With beta 0, the zero matrix passed as the additive term has no effect; each gemm is a
        // plain product.
        Core.gemm(optToRobMat, pose, 1.0, out, 0.0, tmp);
        Core.gemm(tmp, optToRobMat.t(), 1.0, out, 0.0, res);

        return res;
    }

    static public Mat rotateAboutY(Mat transMat, Mat tVec, float angle) {
        // angle in radians
        Mat transform = buildTransform(1.0, transMat, tVec);
        Mat res = Mat.zeros(4, 4, CvType.CV_64FC1);
        Mat zeros = Mat.zeros(4, 4, CvType.CV_64FC1);
        double ca = Math.cos(angle);
        double sa = Math.sin(angle);

        // Rotation about the y axis in the x–z plane. Because it left-multiplies the pose, the
        // turn is applied after the pose. At angle π/2, column 0 becomes (0,0,1), so x maps to z.
        double[] r = new double[] {ca, 0, -sa, 0,
                                   0,  1,  0,  0,
                                   sa, 0,  ca, 0,
                                   0,  0,  0,  1};
        Mat rMat = new Mat(4, 4, CvType.CV_64FC1);
        rMat.put(0, 0, r);

        // Matrix multiplication
        Core.gemm(rMat, transform, 1.0, zeros, 0.0, res);
        return changeBasis(res);
    }

    /**
     * Reads only the top three rows of mat; the bottom row is set to 0 0 0 1 regardless of mat's
     * row 3, which buildTransform leaves zero.
     */
    public static Matrix4Double fromMatrix(Mat mat) {
        Matrix4Double mat4 = new Matrix4Double();
        mat4.m00 = mat.get(0, 0)[0];
        mat4.m01 = mat.get(0, 1)[0];
        mat4.m02 = mat.get(0, 2)[0];
        mat4.m03 = mat.get(0, 3)[0];

        mat4.m10 = mat.get(1, 0)[0];
        mat4.m11 = mat.get(1, 1)[0];
        mat4.m12 = mat.get(1, 2)[0];
        mat4.m13 = mat.get(1, 3)[0];

        mat4.m20 = mat.get(2, 0)[0];
        mat4.m21 = mat.get(2, 1)[0];
        mat4.m22 = mat.get(2, 2)[0];
        mat4.m23 = mat.get(2, 3)[0];


        mat4.m30 = 0;
        mat4.m31 = 0;
        mat4.m32 = 0;
        mat4.m33 = 1;

        return mat4;
    }

    /**
     * Works on a clone so the input is unchanged; each element is read and written through its
     * first channel.
     */
    public static Mat scaleMat(double c, Mat mat) {
        Mat res = mat.clone();
        int i = 0, j;

        while (i < mat.height()) {
            j = 0;
            while (j < mat.width()) {
                res.put(i, j, new double[]{c * res.get(i, j)[0]});
                ++j;
            }
            ++i;
        }
        return res;
    }

    /**
     * Averages both matrices element by element. The averaged rotation columns are generally not
     * orthogonal, so they are re-orthogonalised in Gram-Schmidt order, keeping col0's direction.
     * All three columns are then given col0's averaged length as a common scale. For example, the
     * identity averaged with a 90° turn about z gives col0 (0.5,0.5,0) of length about 0.707, and
     * the result is 0.707 times a 45° turn about z. A zero col0 divides by zero.
     */
    public static Matrix4Double average(Matrix4Double mat4A, Matrix4Double mat4B) {
        double[] col0 = {(mat4A.m00 + mat4B.m00) / 2,
                        (mat4A.m10 + mat4B.m10) / 2,
                        (mat4A.m20 + mat4B.m20) / 2};
        double[] col1 = {(mat4A.m01 + mat4B.m01) / 2,
                        (mat4A.m11 + mat4B.m11) / 2,
                        (mat4A.m21 + mat4B.m21) / 2};
        double[] col2 = {(mat4A.m02 + mat4B.m02) / 2,
                        (mat4A.m12 + mat4B.m12) / 2,
                        (mat4A.m22 + mat4B.m22) / 2};
        double[] col3 = {(mat4A.m03 + mat4B.m03) / 2,
                        (mat4A.m13 + mat4B.m13) / 2,
                        (mat4A.m23 + mat4B.m23) / 2};

        double scale = Math.sqrt(dot(col0, col0));

        // Define orthonormal rotation matrix
        col0 = scaleVector(1/scale, col0);
        col1 = removeComponent(col1, col0);
        col2 = removeComponent(col2, col0);

        col1 = scaleVector(1/Math.sqrt(dot(col1, col1)), col1);
        col2 = removeComponent(col2, col1);

        col2 = scaleVector(1/Math.sqrt(dot(col2, col2)), col2);

        // scaleVector changes its argument in place and returns it, so these calls rescale the
        // unit columns computed above.
        col0 = scaleVector(scale, col0);
        col1 = scaleVector(scale, col1);
        col2 = scaleVector(scale, col2);

        Matrix4Double rMat = new Matrix4Double();
        rMat.m00 = col0[0];
        rMat.m01 = col1[0];
        rMat.m02 = col2[0];
        rMat.m03 = col3[0];

        rMat.m10 = col0[1];
        rMat.m11 = col1[1];
        rMat.m12 = col2[1];
        rMat.m13 = col3[1];

        rMat.m20 = col0[2];
        rMat.m21 = col1[2];
        rMat.m22 = col2[2];
        rMat.m23 = col3[2];

        rMat.m30 = 0;
        rMat.m31 = 0;
        rMat.m32 = 0;
        rMat.m33 = 1;

        return rMat;
    }

    /**
     * Iterates over a's length, so b must be at least as long.
     */
    protected static double dot(double[] a, double[] b) {
        double out = 0;
        int i = 0;
        while (i < a.length) {
            out += a[i] * b[i];
            ++i;
        }
        return out;
    }

    protected static double[] scaleVector(double c, double[] a) {
        int i = 0;
        while (i < a.length) {
            a[i] *= c;
            ++i;
        }
        return a;
    }

    protected static double[] combineVectors(double c0, double[] v0, double c1, double[] v1) {
        double[] out = new double[v0.length];
        int i = 0;
        while (i < v0.length) {
            out[i] = c0 * v0[i] + c1 * v1[i];
            ++i;
        }
        return out;
    }

    protected static double[] combineVectors3(double c0, double[] v0,
                                              double c1, double[] v1,
                                              double c2, double[] v2) {

        double[] out = new double[v0.length];
        int i = 0;
        while (i < v0.length) {
            out[i] = c0 * v0[i] + c1 * v1[i] + c2 * v2[i];
            ++i;
        }
        return out;
    }

    /**
     * Only the first three entries are used. The result is orthogonal to ortho only when ortho has
     * unit length.
     */
    protected static double[] removeComponent(double[] vec, double[] ortho) {
        // Subtracts the projection of a 3-vector onto ortho
        double d = vec[0] * ortho[0] + vec[1] * ortho[1] + vec[2] * ortho[2];
        return new double[] {vec[0] - d * ortho[0], vec[1] - d * ortho[1], vec[2] - d * ortho[2]};
    }

    /**
     * Three-entry text table read by describe.
     */
    private static final String[] strings;
    static {
        final String[] decoded = new String[3];
        int index = 0;
        final String encoded = "";
        final int encodedLength = "".length();
        int chunkLength = 15;
        int offset = -1;
        if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
            offset++;
            final char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0: {
                        key = 111;
                        break;
                    }
                    case 1: {
                        key = 36;
                        break;
                    }
                    case 2: {
                        key = 23;
                        break;
                    }
                    case 3: {
                        key = 78;
                        break;
                    }
                    case 4: {
                        key = 7;
                        break;
                    }
                    case 5: {
                        key = 118;
                        break;
                    }
                    default: {
                        key = 56;
                        break;
                    }
                }
                chars[i] = (char)(chars[i] ^ (13 ^ key));
                i++;
            } while (i < chars.length);
            decoded[index++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= encodedLength) {
                break;
            }
            // Each following chunk is prefixed by its length
            chunkLength = encoded.charAt(offset);
        }
        strings = decoded;
    }
}
