/*
 * Zooms the spinner editor's state by the wheel rotation, but only while that state is enabled.
 */
package unnamed;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

class ZoomWheelListener implements MouseWheelListener {
   final SpinnerEditor owner;

   ZoomWheelListener(SpinnerEditor owner) {
      this.owner = owner;
   }

   @Override
   public void mouseWheelMoved(MouseWheelEvent event) {
      if (!SpinnerEditor.stateOf(this.owner).enabled) {
         return;
      }

      // Control divides the rotation by 10 and Shift multiplies it by 10, so with both held a
      // rotation of 3 becomes 0.3 and then 3.
      double amount = event.getWheelRotation();
      if (event.isControlDown()) {
         amount /= 10.0D;
      }

      if (event.isShiftDown()) {
         amount *= 10.0D;
      }

      // The amount is negated, so a negative rotation passes a positive zoom amount; only an
      // enabled editor consumes the event.
      SpinnerEditor.stateOf(this.owner).zoom(-amount);
      event.consume();
   }
}
