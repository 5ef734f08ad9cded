/*
 * Resettable state bundle whose reset restores most fields to their declared starting values: null
 * references, modulus 503, step 1 and counter 0. baseTask is the one field that reset leaves
 * alone, so it keeps its value across a reset.
 */
package unnamed;

import java.util.ArrayList;

public class SettingsA implements Resettable {
   public ArrayList<Itinerary> items = null;
   public ChartLabelNode labelNode = null;
   public ScheduleTask scheduleTask = null;
   public BaseTask baseTask = null;
   /** The task under the pointer, if any. */
   public ScheduleTask hovered = null;
   /** The task clicked last, if any. */
   public ScheduleTask clicked = null;
   public int modulus = 503;
   public int step = 1;
   public int counter = 0;

   @Override
   public void reset() {
      this.items = null;
      this.labelNode = null;
      this.scheduleTask = null;
      this.hovered = null;
      this.clicked = null;
      this.modulus = 503;
      this.step = 1;
      this.counter = 0;
   }
}
