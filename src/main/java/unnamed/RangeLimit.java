/*
 * Optional numeric range. When enabled, isValid accepts values from lower to upper, both ends
 * included. When disabled, every non-NaN value passes and the getters return 0.02 and 10.0 instead
 * of the stored bounds.
 */
package unnamed;

public class RangeLimit {
   private double upper;
   private double lower;
   private boolean enabled;

   public RangeLimit(boolean enabled, double lower, double upper) {
      this.setRange(enabled, lower, upper);
   }

   public void setRange(boolean enabled, double lower, double upper) {
      this.enabled = enabled;
      this.upper = upper;
      this.lower = lower;
   }

   public double getLower() {
      return this.enabled ? this.lower : 0.02;
   }

   public double getUpper() {
      return this.enabled ? this.upper : 10.0;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public boolean isValid(double value) {
      // NaN is rejected even when the range is disabled.
      if (Double.isNaN(value)) {
         return false;
      } else if (!this.enabled) {
         return true;
      } else {
         // Both ends are inclusive: with bounds 1 and 5, the values 1 and 5 pass and 5.1 fails.
         return !(value > this.upper) && !(value < this.lower);
      }
   }
}
