/*
 * Listener contract with five callbacks, each receiving a LayoutPropertyHolder; implementers must
 * supply all five.
 */
package unnamed;

import java.util.EventListener;

public interface LayoutPropertyListener extends EventListener {
   void onA(LayoutPropertyHolder holder);

   void onB(LayoutPropertyHolder holder);

   void onC(LayoutPropertyHolder holder);

   void onD(LayoutPropertyHolder holder);

   void onE(LayoutPropertyHolder holder);
}
