package unnamed;

import java.util.EventListener;

/**
 * Callbacks for the creation, update and deletion of a QuadBucket record.
 */
public interface RecordListener extends EventListener {
   void onCreated(QuadBucket record);

   void onUpdated(QuadBucket record);

   void onDeleted(QuadBucket record);
}
