package unnamed;

import java.util.EventListener;

/**
 * Callbacks receive the font holder; all six must be implemented.
 */
public interface EventDataListener extends EventListener {
   void onA(FontPropertyHolder data);

   void onB(FontPropertyHolder data);

   void onC(FontPropertyHolder data);

   void onD(FontPropertyHolder data);

   void onE(FontPropertyHolder data);

   void onF(FontPropertyHolder data);
}
