/*
 * Runnable that calls ConfigLoader.load when run, so the load can be handed to a thread or
 * executor.
 */
package unnamed;

class ConfigLoadTask implements Runnable {
   @Override
   public void run() {
      ConfigLoader.load();
   }
}
