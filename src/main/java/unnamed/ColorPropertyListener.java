/*
 * Listener contract with five callbacks, each receiving a ColorPropertyHolder; implementers must
 * supply all five.
 */
package unnamed;

import java.util.EventListener;

public interface ColorPropertyListener extends EventListener {
   void onA(ColorPropertyHolder holder);

   void onB(ColorPropertyHolder holder);

   void onC(ColorPropertyHolder holder);

   void onD(ColorPropertyHolder holder);

   void onE(ColorPropertyHolder holder);
}
