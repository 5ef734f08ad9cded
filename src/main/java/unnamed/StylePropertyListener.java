/*
 * Listener contract with five callbacks, each receiving a StylePropertyHolder; implementers must
 * supply all five.
 */
package unnamed;

import java.util.EventListener;

public interface StylePropertyListener extends EventListener {
   void onA(StylePropertyHolder holder);

   void onB(StylePropertyHolder holder);

   void onC(StylePropertyHolder holder);

   void onD(StylePropertyHolder holder);

   void onE(StylePropertyHolder holder);
}
