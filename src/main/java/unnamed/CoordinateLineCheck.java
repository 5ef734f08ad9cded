/*
 * A line-check spec in LINECHECK_COORDINATES mode with a name, a count and an array of integer
 * coordinate pairs. isComplete walks the pairs in order and treats a component equal to
 * Integer.MIN_VALUE as unset. It stops at the first pair with an unset component and records that
 * component's flat position in missingIndex. getAttributes returns a new empty map on each call.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.vecmath.Tuple2i;

public class CoordinateLineCheck implements LineCheckSpec {
   private Category mode;
   private String name;
   private int count;
   private int missingIndex;
   private Tuple2i[] coordinates;

   public CoordinateLineCheck(String name, int count, Tuple2i[] coordinates) {
      this.mode = Category.LINECHECK_COORDINATES;
      this.missingIndex = -1;
      this.coordinates = new Tuple2i[4];
      this.count = count;
      this.coordinates = coordinates;
      this.name = name;
   }

   @Override
   public Category getMode() {
      return this.mode;
   }

   @Override
   public boolean isComplete() {
      // A non-null settings array skips the first bounds test, so pair 0 is read without checking
      // the array length.
      Settings4[] settings = Category.settings();
      boolean checkBounds;
      if (settings != null) {
         checkBounds = false;
      } else {
         checkBounds = true;
      }

      this.missingIndex = -1;
      int index = 0;
      // Records the first unset coordinate component as a flat index (x = 2i, y = 2i + 1).
      while (true) {
         // After each pair is read, checkBounds is set, so the next pass compares index with the
         // length before reading; running past the end with nothing unset returns true.
         if (checkBounds) {
            if (index >= this.coordinates.length) {
               return true;
            }

            checkBounds = false;
            continue;
         }

         // When both components of a pair are unset, the y check runs second and wins; for
         // example, pair 2 with both unset records 5, not 4.
         if (this.coordinates[index].x == Integer.MIN_VALUE) {
            this.missingIndex = index * 2;
         }

         if (this.coordinates[index].y == Integer.MIN_VALUE) {
            this.missingIndex = index * 2 + 1;
         }

         // missingIndex is reset at the start of each call, so only this call returns false.
         if (this.missingIndex != -1) {
            return false;
         }

         ++index;
         checkBounds = true;
      }
   }

   @Override
   public Map<String, EventListener> getAttributes() {
      return new HashMap();
   }

   @Override
   public int getCount() {
      return this.count;
   }

   @Override
   public String getName() {
      return this.name;
   }
}
