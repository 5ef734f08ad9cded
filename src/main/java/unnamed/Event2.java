/*
 * Abstract base for event objects; it has no state, and subclasses add the payload.
 */
package unnamed;

public abstract class Event2 {
   public Event2() {
   }
}
