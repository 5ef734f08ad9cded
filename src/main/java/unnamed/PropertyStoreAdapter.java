/*
 * Gives empty bodies for the begin, end, pause, resume and cancel callbacks, so subclasses
 * override only the ones they need; onUpdate stays abstract and must be implemented.
 */
package unnamed;

public abstract class PropertyStoreAdapter implements PropertyStoreListener {
   @Override
   public void onBegin(PropertyStoreEvent event) {
   }

   @Override
   public void onEnd(PropertyStoreEvent event) {
   }

   @Override
   public void onPause(PropertyStoreEvent event) {
   }

   @Override
   public void onResume(PropertyStoreEvent event) {
   }

   @Override
   public void onCancel(PropertyStoreEvent event) {
   }
}
