/*
 * Resettable state holder; reset restores row, cameraKey, modulus 503, step 1 and counter 0, but
 * leaves items and cameraEntry as they were.
 */
package unnamed;

import java.util.ArrayList;

public class SettingsB implements Resettable {
   public ArrayList<ColumnSource> items = null;
   public Row2 row = null;
   public CameraKey cameraKey = null;
   public CameraEntry cameraEntry = null;
   public int modulus = 503;
   public int step = 1;
   public int counter = 0;

   @Override
   public void reset() {
      this.row = null;
      this.cameraKey = null;
      this.modulus = 503;
      this.step = 1;
      this.counter = 0;
   }
}
