/*
 * Runnable with an empty body; each call to run has no effect.
 */
package unnamed;

class NoOpTaskT implements Runnable {
   @Override
   public void run() {
   }
}
