/*
 * Runnable with an empty run method; running it has no effect.
 */
package unnamed;

class NoOpTaskN implements Runnable {
   @Override
   public void run() {
   }
}
