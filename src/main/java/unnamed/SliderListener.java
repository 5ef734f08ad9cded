/*
 * Sets the owner's camera timeline to base milliseconds plus the slider value read as seconds; for
 * example, value 90 on base 1000 gives 1000 + 90000 = 91000 ms.
 */
package unnamed;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderListener implements ChangeListener {
   final ParameterFrame owner;
   private final long base;

   SliderListener(ParameterFrame owner, long base) {
      this.owner = owner;
      this.base = base;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      int value = ((JSlider)event.getSource()).getValue();
      this.owner.cameraKey.getTimeline().setTime(new java.util.Date(this.base + (long)(value * 1000)));
   }
}
