/*
 * Runnable whose run method returns at once without any work.
 */
package unnamed;

class NoOpTaskY implements Runnable {
   @Override
   public void run() {
   }
}
