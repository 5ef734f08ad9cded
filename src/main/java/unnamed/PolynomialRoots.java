/*
 * Finds the real roots of a quartic polynomial and prints them from a small demo. solveRealRoots
 * orders the five coefficients as the commons-math LaguerreSolver expects, asks it for all complex
 * roots, and keeps those with an exactly zero imaginary part. main calls it with fixed
 * coefficients and prints the count and each root using the strings table, which the static block
 * fills at class initialization.
 */
package unnamed;

import java.util.Arrays;

import java.io.IOException;

import org.apache.commons.math3.analysis.solvers.LaguerreSolver;
import org.apache.commons.math3.complex.Complex;

public class PolynomialRoots {
    public static double[] solveRealRoots(double a, double b, double c, double d, double e) {
        LaguerreSolver solver = new LaguerreSolver();

        // The solver takes coefficients lowest degree first, so e is the constant term and a the
        // x^4 term; 4x^4+x^3-3x^2+10x becomes {0, 10, -3, 1, 4}.
        double[] coeffs = new double[5];
        coeffs[0] = e;
        coeffs[1] = d;
        coeffs[2] = c;
        coeffs[3] = b;
        coeffs[4] = a;

        Complex[] roots = null;
        try {
            // The second argument is the search's starting point; any solver exception is logged
            // and turned into a null result.
            roots = solver.solveAllComplex(coeffs, 0);
        } catch (Exception ex) {
            Log.LOG.error(ex.getMessage());
            return null;
        }

        double[] rawReals = new double[roots.length];
        if (rawReals == null) {
            return null;
        }
        int count = 0;
        for (int j = 0; j < roots.length; ++j) {
            // A root counts as real only when its imaginary part is exactly 0.0.
            if (roots[j].getImaginary() == 0.0) {
                rawReals[count++] = roots[j].getReal();
            }
        }
        // Returns null rather than an empty array when no root is real.
        if (count == 0) {
            return null;
        }
        // Copies just the first count entries so the result's length equals the number of real
        // roots.
        double[] realsPacked = new double[count];
        for (int i = 0; i < count; ++i) {
            realsPacked[i] = rawReals[i];
        }
        return realsPacked;
    }

    public static void main(String[] args) throws IOException {
        double a = 4;
        double b = 1;
        double c = -3;
        double d = 10;
        // With e zero, the constant term vanishes, so x = 0 is a root of the polynomial.
        double e = 0;

        double[] realsPacked = solveRealRoots(a, b, c, d, e);
        // Null here covers both solver failure and a polynomial with no real roots.
        if (realsPacked == null) {
            System.out.println(PolynomialRoots.strings[1]);
            return;
        }

        System.out.println(realsPacked.length + PolynomialRoots.strings[0]);

        for (int i = 0; i < realsPacked.length; ++i) {
            System.out.println(PolynomialRoots.strings[2] + realsPacked[i]);
        }
    }

    private static final String[] strings;

    // decodes the string table block by block
    static {
        String[] buffer = new String[3];
        int strIndex = 0;
        String encoded = "";
        int length = encoded.length();
        char blockLength = '\f';
        int pos = -1;

        // Each block is XORed character by character with 7 ^ key, the key cycling through seven
        // values by position; the character after a block gives the next block's length.
        if (encoded.isEmpty()) Arrays.fill(buffer, ""); else while (true) {
            pos++;
            char[] decodedChars = encoded.substring(pos, pos + blockLength).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 89;
                        break;
                    case 1:
                        key = 104;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 59;
                        break;
                    case 4:
                        key = 52;
                        break;
                    case 5:
                        key = 11;
                        break;
                    default:
                        key = 44;
                        break;
                }
                decodedChars[k] = (char) (decodedChars[k] ^ (7 ^ key));
                k++;
            } while (k < decodedChars.length);
            buffer[strIndex++] = new String(decodedChars).intern();

            pos += blockLength;
            if (pos >= length) {
                break;
            }
            blockLength = encoded.charAt(pos);
        }

        strings = buffer;
    }
}
