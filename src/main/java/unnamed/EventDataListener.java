package unnamed;

import java.util.EventListener;

/**
 * Callbacks receive event data; all six must be implemented.
 */
public interface EventDataListener extends EventListener {
   void onA(EventData data);

   void onB(EventData data);

   void onC(EventData data);

   void onD(EventData data);

   void onE(EventData data);

   void onF(EventData data);
}
