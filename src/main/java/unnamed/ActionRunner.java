package unnamed;

import javax.swing.Action;

/**
 * Runnable that fires the wrapped Action with an ACTION_PERFORMED event.
 */
class ActionRunner implements Runnable {
   private final Action action;

   ActionRunner(Action action) {
      this.action = action;
   }

   @Override
   public void run() {
      this.action.actionPerformed(new SourcedActionEvent(this, this, 1001, null));
   }
}
