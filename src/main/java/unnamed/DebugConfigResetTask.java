/*
 * Runnable that calls DebugConfig.reset when run, so the reset can be scheduled on a thread or
 * executor.
 */
package unnamed;

class DebugConfigResetTask implements Runnable {
   @Override
   public void run() {
      DebugConfig.reset();
   }
}
