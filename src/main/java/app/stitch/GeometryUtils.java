package app.stitch;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opencv.core.Core;
import org.opencv.core.Mat;

/**
 * Static vector, quaternion and regex helpers. Vectors are double arrays, and quaternions are {w,
 * x, y, z} with the scalar part at index 0.
 */
public class GeometryUtils {

    /**
     * Loads the OpenCV native library by its OpenCV-defined name. processFlags is not read.
     */
    public void loadOpenCv(int processFlags)
    throws IOException {
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    // returns the dot product of two 3D vectors
    protected static double dot(double []p, double []q) {
        // Loops over p.length, so q must be at least as long as p. Two empty arrays give 0.0.
        double ret = 0.0;
        for (int i=0; i<p.length; i++) {
            ret += p[i]*q[i];
        }
        return ret;
    }

    // scale a 3D vector by a given factor
    protected static double[] scale(double factor, double []vect) {
        // Scales in place and returns the same array, so the caller's vector changes.
        for (int j=0; j<vect.length; j++)
            vect[j] *= factor;
        return vect;
    }

    // linear combination of two 3D vectors
    protected static double[] combine(
        double w1, double []p, double w2, double []q) {
        // The result length follows p, so q must be at least as long as p.
        double []r = new double[p.length];
        for (int i=0; i<p.length; i++)
            r[i] = w1*p[i] + w2*q[i];
        return r;
    }

    // linear combination of three 3D vectors
    protected static double[] combine3(
        double w1, double []p, double w2, double []q,
        double w3, double []r) {
        // The result length follows p, and q and r must be at least as long.
        double []s = new double[p.length];
        for (int i=0; i<p.length; i++)
            s[i] = w1*p[i] + w2*q[i] + w3*r[i];
        return s;
    }

    // projects out a single direction from a vector
    // @param vect 3D vector
    // @param dir unit 3D vector giving the direction to project out
    protected static double[] projectOut(double []vect, double []dir) {
        // get length of project vector onto dir
        double len = vect[0]*dir[0] + vect[1]*dir[1] + vect[2]*dir[2];
        // The result is orthogonal to dir only when dir has unit length. For example vect (1,2,0)
        // and dir (0,1,0) give (1,0,0).
        return new double[] {
            vect[0] - len*dir[0],
            vect[1] - len*dir[1],
            vect[2] - len*dir[2]
        };
    }

    // returns the cross product p x q
    protected static double[] cross(double []p, double []q) {
        double []ret = new double[3];
        ret[0] = p[1]*q[2] - p[2]*q[1];
        ret[1] = p[2]*q[0] - p[0]*q[2];
        ret[2] = p[0]*q[1] - p[1]*q[0];
        return ret;
    }

    // constructs a pair of vectors that are orthonormal to each and to
    // the given 3D direction vector
    protected static double[][] orthoBasis(double []dir) {
        // Two unit vectors, both perpendicular to dir and to each other, assuming dir is unit
        // length.
        double [][]ret = new double[2][3];
        // try projecting vector pointing along the first axis
        ret[0] = projectOut(new double[] {1, 0, 0}, dir);
        double norm = dot(ret[0], ret[0]);
        // Projecting the x axis out of a unit dir leaves squared length 1 - dir[0]^2. Below 0.5,
        // dir is mostly along x, so the y axis is used.
        if (norm < 0.5) {
            // the projection was too small, do it again along the 
            // second axis
            ret[0] = projectOut(new double[] {0, 1, 0}, dir);
            norm = dot(ret[0], ret[0]);
        }

        // assuming (dir . dir) == 1, the resulting basis vector will have
        // norm (dot)^2 + (dir . basis)^2 which can be no less than 0.5,
        // therefore this renormalization can't lead to a divide-by-zero
        scale(1/Math.sqrt(norm), ret[0]);

        // dir and ret[0] are orthonormal, so this cross product is already unit length and needs
        // no normalizing.
        ret[1] = cross(dir, ret[0]);

        return ret;
    }

    // multiplies two quaternions
    protected static double[] quatMultiply(double []p, double []q) {
        double []ret = new double[4];
        // Hamilton product with the scalar part first. The order matters, since p*q and q*p
        // differ.
        ret[0]  = p[0]*q[0] - p[1]*q[1] - p[2]*q[2] - p[3]*q[3];
        ret[1]  = p[0]*q[1] + p[1]*q[0] + p[2]*q[3] - p[3]*q[2];
        ret[2]  = p[0]*q[2] - p[1]*q[3] + p[2]*q[0] + p[3]*q[1];
        ret[3]  = p[0]*q[3] + p[1]*q[2] - p[2]*q[1] + p[3]*q[0];
        return ret;
    }

    // multiplies p by the complex conjugate of q
    protected static double[] quatMultiplyConj(double []p, double []q) {
        double []ret = new double[4];
        // Computes p * conj(q). For unit quaternions this is the rotation p composed with the
        // inverse of q.
        ret[0]  =  p[0]*q[0] + p[1]*q[1] + p[2]*q[2] + p[3]*q[3];
        ret[1]  = -p[0]*q[1] + p[1]*q[0] - p[2]*q[3] + p[3]*q[2];
        ret[2]  = -p[0]*q[2] + p[1]*q[3] + p[2]*q[0] - p[3]*q[1];
        ret[3]  = -p[0]*q[3] - p[1]*q[2] + p[2]*q[1] + p[3]*q[0];
        return ret;
    }

    // multiplies the inversion of p by q
    protected static double[] quatMultiplyInv(double []p, double []q) {
        double []ret = new double[4];
        // Computes conj(p) * q, which is the inverse of p times q when p is unit length.
        ret[0]  = p[0]*q[0] + p[1]*q[1] + p[2]*q[2] + p[3]*q[3];
        ret[1]  = p[0]*q[1] - p[1]*q[0] - p[2]*q[3] + p[3]*q[2];
        ret[2]  = p[0]*q[2] + p[1]*q[3] - p[2]*q[0] - p[3]*q[1];
        ret[3]  = p[0]*q[3] - p[1]*q[2] + p[2]*q[1] - p[3]*q[0];
        return ret;
    }

    // rotates vector p by quaternion q
    protected static double[] quatRotateVec(double []p, double []q) {
        double []ret = new double[3];
        double []tmp = new double[4];
        // Computes q * (0,p) * conj(q) in two steps, with tmp holding q*(0,p). The result is a
        // rotation only if q is unit length.
        tmp[0]  =  p[0]*q[1] + p[1]*q[2] + p[2]*q[3];
        tmp[1]  =  p[0]*q[0] - p[1]*q[3] + p[2]*q[2];
        tmp[2]  =  p[0]*q[3] + p[1]*q[0] - p[2]*q[1];
        tmp[3]  = -p[0]*q[2] + p[1]*q[1] + p[2]*q[0];
        ret[0]  =  q[0]*tmp[1] + q[1]*tmp[0] + q[2]*tmp[3] - q[3]*tmp[2];
        ret[1]  =  q[0]*tmp[2] - q[1]*tmp[3] + q[2]*tmp[0] + q[3]*tmp[1];
        ret[2]  =  q[0]*tmp[3] + q[1]*tmp[2] - q[2]*tmp[1] + q[3]*tmp[0];
        return ret;
    }

    // rotates vector p by the inverse of quaternion q
    protected static double[] quatRotateVecChecked(double []p, double []q) {
        double []ret = new double[3];
        double []tmp = new double[4];
        // Uses the conjugate of q, so it undoes quatRotateVec for a unit q.
        tmp[0]  = -p[0]*q[1] - p[1]*q[2] - p[2]*q[3];
        tmp[1]  =  p[0]*q[0] + p[1]*q[3] - p[2]*q[2];
        tmp[2]  = -p[0]*q[3] + p[1]*q[0] + p[2]*q[1];
        tmp[3]  =  p[0]*q[2] - p[1]*q[1] + p[2]*q[0];
        ret[0]  =  q[0]*tmp[1] - q[1]*tmp[0] - q[2]*tmp[3] + q[3]*tmp[2];
        ret[1]  =  q[0]*tmp[2] + q[1]*tmp[3] - q[2]*tmp[0] - q[3]*tmp[1];
        ret[2]  =  q[0]*tmp[3] - q[1]*tmp[2] + q[2]*tmp[1] - q[3]*tmp[0];
        return ret;
    }

    // construct a quaternion that rotates from the global +Y axis to the
    // given axis
    protected static double[] quatFromAxis(double []axis) {
        // Near -Y the half-way formula below divides by a norm close to zero. Here it returns 180
        // degrees about z instead, which maps +Y to -Y.
        if (axis[1] < -0.99999) return new double[] { 0, 0, 0, 1 };
        // Builds the half-angle quaternion by normalizing (1 + y.a, y x a) for y = +Y. For example
        // axis (1,0,0) gives (1/sqrt2, 0, 0, 1/sqrt2), a 90 degree turn about z.
        double norm = Math.sqrt(
            (1+axis[1])*(1+axis[1]) +
            axis[2]*axis[2] +
            axis[0]*axis[0]);
        return new double[] {
            (1+axis[1])/norm, -axis[2]/norm, 0, axis[0]/norm};
    }

    // computes a matrix representation of a quaternion
    protected static double[] quatToMatrix(double []q) {
        // Row-major 3x3 matrix. It is a rotation matrix only for a unit q.
        double []ret = new double[9];
        ret[0] = q[0]*q[0]+q[1]*q[1]-q[2]*q[2]-q[3]*q[3];
        ret[1] = 2*(q[1]*q[2]-q[0]*q[3]);
        ret[2] = 2*(q[1]*q[3]+q[0]*q[2]);
        ret[3] = 2*(q[1]*q[2]+q[0]*q[3]);
        ret[4] = q[0]*q[0]-q[1]*q[1]+q[2]*q[2]-q[3]*q[3];
        ret[5] = 2*(q[2]*q[3]-q[0]*q[1]);
        ret[6] = 2*(q[1]*q[3]-q[0]*q[2]);
        ret[7] = 2*(q[2]*q[3]+q[0]*q[1]);
        ret[8] = q[0]*q[0]-q[1]*q[1]-q[2]*q[2]+q[3]*q[3];
        return ret;
    }

    // returns a quaternion representation of a rotation matrix
    protected static double[] matToQuat(Mat jm) {
        double []q = new double[4];

        // Reads each magnitude from the diagonal, then takes each vector component's sign from the
        // off-diagonal antisymmetric part. q[0] is always kept non-negative.
        q[0] = Math.sqrt(1 + (jm.get(0,0)[0] + jm.get(1,1)[0] + jm.get(2,2)[0])) / 2;
        // If rounding pushes the sqrt argument below zero, the result is NaN.
        q[1] = Math.sqrt(1 + jm.get(0,0)[0] - jm.get(1,1)[0] - jm.get(2,2)[0]) / 2;
        if (jm.get(2,1)[0] - jm.get(1,2)[0] < 0) q[1] = - q[1];
        q[2] = Math.sqrt(1 - jm.get(0,0)[0] + jm.get(1,1)[0] - jm.get(2,2)[0]) / 2;
        if (jm.get(0,2)[0] - jm.get(2,0)[0] < 0) q[2] = - q[2];
        q[3] = Math.sqrt(1 - jm.get(0,0)[0] - jm.get(1,1)[0] + jm.get(2,2)[0]) / 2;
        if (jm.get(1,0)[0] - jm.get(0,1)[0] < 0) q[3] = - q[3];

        return q;
    }

    protected static int parseInt(Pattern pattern, String s, int group) {
        // -999999 is returned when the pattern does not match. A non-numeric group throws
        // NumberFormatException.
        int ans = -999999;
        String m = findGroup(pattern, s, group);
        // Compares by reference. It detects the "" literal that findGroup returns on no match, not
        // any empty string.
        if (m != ""){
            ans = Integer.valueOf(m);
        }
        return ans;
    }

    protected static long parseLong(Pattern pattern, String s, int group) {
        long ans = -999999;
        String m = findGroup(pattern, s, group);
        if (m != ""){
            ans = Long.valueOf(m);
        }
        return ans;
    }

    protected static float parseFloat(Pattern pattern, String s, int group) {
        float ans = -999999f;
        String m = findGroup(pattern, s, group);
        if (m != ""){
            ans = Float.valueOf(m);
        }
        return ans;
    }

    protected static String findGroup(Pattern pattern, String s, int group) {
        String ans = "";
        Matcher m = pattern.matcher(s);
        // Only the first match is used. A group that did not take part in the match returns null.
        if (m.find()) {
            ans = m.group(group);
        }
        return ans;
    }

}
