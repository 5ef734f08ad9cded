/*
 * Listener contract with five callbacks, each receiving a ValueHolder3; implementers must supply
 * all five.
 */
package unnamed;

import java.util.EventListener;

public interface ValueHolderListener extends EventListener {
   void onA(ValueHolder3 holder);

   void onB(ValueHolder3 holder);

   void onC(ValueHolder3 holder);

   void onD(ValueHolder3 holder);

   void onE(ValueHolder3 holder);
}
