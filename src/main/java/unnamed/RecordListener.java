package unnamed;

import java.util.EventListener;

/**
 * Callbacks for the creation, update and deletion of a QuadBucket record, and for the changes of
 * the title and the image of a layer.
 */
public interface RecordListener extends EventListener {
   void onCreated(QuadBucket record);

   void onUpdated(QuadBucket record);

   void onDeleted(QuadBucket record);

   /** The title of a layer changed. */
   void titleChanged(LayerChangeEvent event);

   /** The image of a layer changed. */
   void imageChanged(LayerChangeEvent event);
}
