/*
 * Listener interface with one callback method that takes a DispatchTask.
 */
package unnamed;

import java.util.EventListener;

public interface ResultListener extends EventListener {
   void onResult(DispatchTask task);
}
