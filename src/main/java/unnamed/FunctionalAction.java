/*
 * Lets a lambda with no arguments act as a Swing Action, ignoring the event it receives.
 */
package unnamed;

import java.awt.event.ActionEvent;

@FunctionalInterface
interface FunctionalAction extends NoOpAction6 {
   void perform();

   @Override
   default void actionPerformed(ActionEvent event) {
      this.perform();
   }
}
