/*
 * Runnable whose run method returns at once, doing nothing.
 */
package unnamed;

class NoOpTaskL implements Runnable {
   @Override
   public void run() {
   }
}
