/*
 * Listener with six callbacks, for begin, update, end, pause, resume and cancel, each receiving a
 * PropertyStoreEvent.
 */
package unnamed;

import java.util.EventListener;

public interface PropertyStoreListener extends EventListener {
   void onBegin(PropertyStoreEvent event);

   void onUpdate(PropertyStoreEvent event);

   void onEnd(PropertyStoreEvent event);

   void onPause(PropertyStoreEvent event);

   void onResume(PropertyStoreEvent event);

   void onCancel(PropertyStoreEvent event);
}
