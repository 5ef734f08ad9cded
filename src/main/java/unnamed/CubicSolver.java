package unnamed;

import java.io.IOException;
import java.util.Arrays;

public class CubicSolver {
  private static final String[] messages;

  // Decodes the message table
  static {
    String[] decoded = new String[3];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char segmentLength = '\u0007';
    int position = -1;
    if (encoded.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
      ++position;
      String segment = encoded.substring(position, position + segmentLength);
      char[] chars = segment.toCharArray();
      int length = chars.length;
      int index = 0;
      do {
        chars[index] = (char)(chars[index] ^ (62 ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 67 : 33) : 41) : 58) : 109) : 13) : 56)));
        ++index;
      } while (length > index);
      decoded[count++] = String.valueOf(chars).intern();
      if ((position += segmentLength) >= encodedLength) {
        break;
      }
      segmentLength = encoded.charAt(position);
    }
    messages = decoded;
  }

  // Solves a cubic equation of the form ax^3 + bx^2 + cx + d
  public static double[] solveCubic(double a, double b, double c, double d) {
    // Converting cubic to the depressed form for Cardano's formula: t^3 + qt + r, with x = t + p
    double p = -b / 3.0 / a;
    double q = c / a - b * b / 3.0 / a / a;
    double r = b * b * b / a / a / a / 13.5 + d / a - b * c / 3.0 / a / a;

    // If q or r is very small, it is the same as 0
    if (Math.abs(q) < 1e-14 ) {
      q = 0;
    }
    if (Math.abs(r) < 1e-14 ) {
      r = 0;
    }

    // Calculating discriminant, if it is very small, that's the same as 0
    double delta = q * q * q / 27.0 + r * r / 4.0 ;
    if (Math.abs(delta) < 1e-14) {
      delta = 0;
    }

    // If the discriminant is less than or equal to zero, there are three roots
    double[] ret;
    if (delta <= 0) {
      ret = new double[3];
      double alpha = 0;
      double r1 = 0;
      if (q != 0) {
        alpha = -r / 2.0 / Math.sqrt( -q * q * q / 27.0 );
        r1 = Math.sqrt(-q / 3.0);
      }
      double phi = 0;
      if (Math.abs(Math.abs(alpha) - 1) < 1e-14) {
        phi = -Math.PI * (alpha - 1) / 2;
      } else {
        phi = Math.acos(alpha);
      }
      for (int k = 0; k <= 2; k++) {
        ret[k] = roundTo10Places(2 * r1 * Math.cos((phi + 2 * (k) * Math.PI) / 3.0) + p);
      }
    } else {  // One real root
      ret = new double[1];
      ret[0] = roundTo10Places(cardanoTerm(1, delta, r) + cardanoTerm(-1, delta, r) + p);
    }
    return ret;
  }

  // Called u and v by Cardano
  public static double cardanoTerm(double k, double delta, double r) {
    double t = -r / 2.0 + k * Math.sqrt(delta);
    return sign(t) * Math.pow(Math.abs(t), 1.0 / 3.0);
  }

  // Returns the sign of the number as a number
  public static int sign(double x) {
    if (x > 0) return 1;
    else if (x < 0) return -1;
    return 0;
  }


  // Rounds to 10 decimal places, halves away from zero
  public static double roundTo10Places(double n){
    return sign(n) * Math.floor(Math.abs(n) * 1e10 + 0.5) / 1e10;
  }

  public static void main(String[] args) throws IOException {
    double a = 1e8;
    double b = 299980000;
    double c = -59999;
    double d = 1;

    double[] roots = solveCubic(a, b, c, d);
    if (roots == null) {
      System.out.println(messages[2]);
    } else {
      System.out.println(roots.length + messages[1]);
      for (int i = 0; i < roots.length; i++) {
        System.out.println(messages[0] + roots[i]);
      }
    }
  }
}
