/*
 * Numeric tuning helpers derived from one size value n: spacing, pitch, width, height and a
 * wavelength ratio with low and high bounds. Most helpers treat n ≤ 0 as unknown and return a
 * fixed fallback. minSpacingFor is the base that ratioFor, spacingsFor and wavelengthRatio build
 * on, and LEVELS holds five preset spacings used when n is not positive.
 */
package unnamed;

public class Tuning
{
    public static final boolean VERBOSE = false;
    public static final double MIN_SPACING = 0.005;
    public static final double[] LEVELS;
    
    public static double ratioFor(final double n) {
        // For n = 0.8 the spacing is 0.05 and 20 × 0.05 = 1.0, which hits the cap; at the 0.005
        // floor the ratio is 0.1.
        return Math.min(1.0, 20.0 * minSpacingFor(n));
    }
    
    public static double dampingFor(final double n) {
        return (n > 0.0) ? (n * 0.4) : 0.05;
    }
    
    public static double[] defaultSteps() {
        return new double[] { 0.01 };
    }
    
    public static double pitchFor(final double n) {
        return (n > 0.0) ? (Config.PITCH_SCALE * 2.0 * n) : 2.0;
    }
    
    public static double widthFor(final double n) {
        return (n > 0.0) ? (n * 0.8) : 0.0;
    }
    
    public static double heightFor(final double n) {
        return (n > 0.0) ? (n * 1.3) : Config.FALLBACK_HEIGHT;
    }
    
    public static double minSpacingFor(final double n) {
        // n / 16 with a floor of MIN_SPACING: n = 0.16 gives 0.01, while n = 0.04 gives 0.0025,
        // which is raised to 0.005.
        return Math.max((n > 0.0) ? (n / 16.0) : MIN_SPACING, MIN_SPACING);
    }
    
    public static double[] spacingsFor(final double n) {
        double[] array;
        if (n > 0.0) {
            array = new double[] { minSpacingFor(n) };
            return array;
        }
        // Returns the shared LEVELS array itself, so a caller that writes into it changes it for
        // everyone.
        array = Tuning.LEVELS;
        return array;
    }
    
    public static double sizeFor(final double n, final boolean b) {
        final double pitchFor = pitchFor(n);
        double n2;
        if (n > 0.0) {
            n2 = n * 8.0;
            return n2;
        }
        // Reached only for n ≤ 0, where pitchFor gives 2.0, so the size is 0.25 when b is true and
        // 2.0 when it is false.
        n2 = pitchFor / (b ? 8 : 1);
        return n2;
    }
    
    public static double tenfoldDouble(final double n) {
        return 10.0 * (2.0 * n);
    }
    
    public static double doubled(final double n) {
        return 2.0 * n;
    }
    
    public static double wavelengthRatio(final double n, final double n2) {
        final double minSpacingFor = minSpacingFor(n);
        // Works out to 2πn · n2 / s², with s = minSpacingFor(n). For n = 0.16 and n2 = 1, s = 0.01
        // and the result is about 10053.
        return 6.283185307179586 * n / minSpacingFor * (n2 / minSpacingFor);
    }
    
    public static double lowFor(final double n, final double n2) {
        return 0.1 * wavelengthRatio(n, n2);
    }
    
    public static double highFor(final double n, final double n2) {
        return 0.8 * wavelengthRatio(n, n2);
    }
    
    static {
        int n = 0;
        LEVELS = new double[5];
        Tuning.LEVELS[n++] = 0.0075;
        Tuning.LEVELS[n++] = 0.00625;
        Tuning.LEVELS[n++] = 0.005;
        Tuning.LEVELS[n++] = 0.00375;
        Tuning.LEVELS[n++] = 0.0025;
    }
}
