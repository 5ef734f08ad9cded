/*
 * Listener interface with one callback method that takes an Event2.
 */
package unnamed;

import java.util.EventListener;

public interface EventHandler extends EventListener {
   void onEvent(Event2 event);
}
