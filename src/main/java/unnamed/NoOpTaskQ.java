/*
 * Runnable whose run method does nothing and returns immediately.
 */
package unnamed;

class NoOpTaskQ implements Runnable {
   @Override
   public void run() {
   }
}
